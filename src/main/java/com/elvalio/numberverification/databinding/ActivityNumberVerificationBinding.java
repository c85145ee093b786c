/*
 * Wraps the activity_number_verification layout in typed fields for its ConstraintLayout root, a
 * TextView, the app icon ImageView, a CountryCodePicker, the phone number EditText and the verify
 * Button. Either inflate overload inflates the layout and hands the root to bind, which looks up
 * the five children by id in a fixed order. A binding is returned only when every child is found;
 * otherwise bind throws and no partial binding exists.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.hbb20.CountryCodePicker;
import com.elvalio.numberverification.R;

public final class ActivityNumberVerificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView VerifyPhoneTextView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final CountryCodePicker countryCodePick;

  @NonNull
  public final EditText phoneNumberEdittext;

  @NonNull
  public final Button verifyButton;

  private ActivityNumberVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView VerifyPhoneTextView, @NonNull ImageView appIcon,
      @NonNull CountryCodePicker countryCodePick, @NonNull EditText phoneNumberEdittext,
      @NonNull Button verifyButton) {
    this.rootView = rootView;
    this.VerifyPhoneTextView = VerifyPhoneTextView;
    this.appIcon = appIcon;
    this.countryCodePick = countryCodePick;
    this.phoneNumberEdittext = phoneNumberEdittext;
    this.verifyButton = verifyButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNumberVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so the caller places the
    // returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNumberVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; the addView below does it instead, and it runs only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_number_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNumberVerificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Each lookup first stores its id so a break carries the failing one out; for example, a
      // layout lacking verify_button passes four checks and exits with id equal to
      // R.id.verify_button.
      id = R.id.VerifyPhoneTextView;
      TextView VerifyPhoneTextView = rootView.findViewById(id);
      if (VerifyPhoneTextView == null) {
        break missingId;
      }

      id = R.id.app_icon;
      ImageView appIcon = rootView.findViewById(id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.country_code_pick;
      CountryCodePicker countryCodePick = rootView.findViewById(id);
      if (countryCodePick == null) {
        break missingId;
      }

      id = R.id.phone_number_edittext;
      EditText phoneNumberEdittext = rootView.findViewById(id);
      if (phoneNumberEdittext == null) {
        break missingId;
      }

      id = R.id.verify_button;
      Button verifyButton = rootView.findViewById(id);
      if (verifyButton == null) {
        break missingId;
      }

      // Only reached with all five views found; the root must itself be a ConstraintLayout for the
      // cast to succeed.
      return new ActivityNumberVerificationBinding((ConstraintLayout) rootView,
          VerifyPhoneTextView, appIcon, countryCodePick, phoneNumberEdittext, verifyButton);
    }
    // The resource name, not the raw integer id, goes into the NullPointerException message,
    // making the missing view readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
