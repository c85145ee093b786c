/*
 * Binds the activity_authentication layout. inflate builds the view tree, and bind finds the
 * cancel button, the countdown and direction texts, six OTP fields, the phone-number text, the
 * progress bar and the resend button by id. The private constructor then stores them as final
 * public fields alongside the ConstraintLayout root. bind succeeds only when every id is found;
 * otherwise it throws a NullPointerException naming the first missing one, so the ids in the
 * layout and in this class must stay in step.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.elvalio.numberverification.R;

/**
 * @noinspection RedundantSuppression
 */
public final class ActivityAuthenticationBinding implements ViewBinding {
  /**
   * bind casts the passed root to ConstraintLayout before construction, so the root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView countdown;

  @NonNull
  public final TextView directionText;

  /**
   * otp0 through otp5 map to the ids otp_0 through otp_5, one field each.
   */
  @NonNull
  public final EditText otp0;

  @NonNull
  public final EditText otp1;

  @NonNull
  public final EditText otp2;

  @NonNull
  public final EditText otp3;

  @NonNull
  public final EditText otp4;

  @NonNull
  public final EditText otp5;

  @NonNull
  public final TextView phoneNumberInfo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button resendButtonReplacement;

  /**
   * Called only from bind, after every view has been checked as non-null.
   */
  private ActivityAuthenticationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView countdown, @NonNull TextView directionText,
      @NonNull EditText otp0, @NonNull EditText otp1, @NonNull EditText otp2,
      @NonNull EditText otp3, @NonNull EditText otp4, @NonNull EditText otp5,
      @NonNull TextView phoneNumberInfo, @NonNull ProgressBar progressBar,
      @NonNull Button resendButtonReplacement) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.countdown = countdown;
    this.directionText = directionText;
    this.otp0 = otp0;
    this.otp1 = otp1;
    this.otp2 = otp2;
    this.otp3 = otp3;
    this.otp4 = otp4;
    this.otp5 = otp5;
    this.phoneNumberInfo = phoneNumberInfo;
    this.progressBar = progressBar;
    this.resendButtonReplacement = resendButtonReplacement;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate with no parent and attachToParent false.
   */
  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters while attachment is left to the check below, so
    // the inflater returns the new root instead of the parent.
    View root = inflater.inflate(R.layout.activity_authentication, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can bind any view tree that holds these ids; the first id not found stops the remaining
   * lookups.
   */
  @NonNull
  public static ActivityAuthenticationBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id of the lookup that failed.
    int id;
    // Each break jumps to the code after this block; the block itself exits only by returning the
    // binding.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.countdown;
      TextView countdown = rootView.findViewById(id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.direction_text;
      TextView directionText = rootView.findViewById(id);
      if (directionText == null) {
        break missingId;
      }

      id = R.id.otp_0;
      EditText otp0 = rootView.findViewById(id);
      if (otp0 == null) {
        break missingId;
      }

      id = R.id.otp_1;
      EditText otp1 = rootView.findViewById(id);
      if (otp1 == null) {
        break missingId;
      }

      id = R.id.otp_2;
      EditText otp2 = rootView.findViewById(id);
      if (otp2 == null) {
        break missingId;
      }

      id = R.id.otp_3;
      EditText otp3 = rootView.findViewById(id);
      if (otp3 == null) {
        break missingId;
      }

      id = R.id.otp_4;
      EditText otp4 = rootView.findViewById(id);
      if (otp4 == null) {
        break missingId;
      }

      id = R.id.otp_5;
      EditText otp5 = rootView.findViewById(id);
      if (otp5 == null) {
        break missingId;
      }

      id = R.id.phone_number_info;
      TextView phoneNumberInfo = rootView.findViewById(id);
      if (phoneNumberInfo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resend_button_replacement;
      Button resendButtonReplacement = rootView.findViewById(id);
      if (resendButtonReplacement == null) {
        break missingId;
      }

      // All twelve children were found by this point, so the binding has no null fields.
      return new ActivityAuthenticationBinding((ConstraintLayout) rootView, cancelButton, countdown,
          directionText, otp0, otp1, otp2, otp3, otp4, otp5, phoneNumberInfo, progressBar,
          resendButtonReplacement);
    }
    // The resource name has the form package:id/entry, for example
    // com.elvalio.numberverification:id/countdown.
    String missingId = rootView.getResources().getResourceName(id);
    // If cancel_button is absent, no other lookup runs and the message names cancel_button, even
    // when later views are missing too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
