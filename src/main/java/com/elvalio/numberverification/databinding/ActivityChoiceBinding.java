/*
 * Holds typed references to the views of the activity_choice layout: a root LinearLayout, five
 * clickable-looking LinearLayout rows (call, sms, telegram, viber, whatsapp) and two TextViews.
 * Both inflate overloads inflate the layout and pass its root to bind, which finds each child by
 * id and builds the instance only when all seven are present. Fields are final and set once in the
 * private constructor, so instances come only from inflate or bind.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elvalio.numberverification.R;

public final class ActivityChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout call;

  @NonNull
  public final LinearLayout sms;

  @NonNull
  public final LinearLayout telegram;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final LinearLayout viber;

  @NonNull
  public final LinearLayout whatsapp;

  private ActivityChoiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout call,
      @NonNull LinearLayout sms, @NonNull LinearLayout telegram, @NonNull TextView textView,
      @NonNull TextView textView2, @NonNull LinearLayout viber, @NonNull LinearLayout whatsapp) {
    this.rootView = rootView;
    this.call = call;
    this.sms = sms;
    this.telegram = telegram;
    this.textView = textView;
    this.textView2 = textView2;
    this.viber = viber;
    this.whatsapp = whatsapp;
  }

  /**
   * Returns the view handed to bind, which is the inflated activity_choice root when built through
   * inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left out here and done by the explicit addView below, so the root is added at
    // most once; passing attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChoiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The id is reassigned before every lookup so that a break leaves it naming the view that
      // failed; if sms is absent, the block exits with id equal to R.id.sms and the found call
      // view is dropped.
      id = R.id.call;
      LinearLayout call = rootView.findViewById(id);
      if (call == null) {
        break missingId;
      }

      id = R.id.sms;
      LinearLayout sms = rootView.findViewById(id);
      if (sms == null) {
        break missingId;
      }

      id = R.id.telegram;
      LinearLayout telegram = rootView.findViewById(id);
      if (telegram == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.viber;
      LinearLayout viber = rootView.findViewById(id);
      if (viber == null) {
        break missingId;
      }

      id = R.id.whatsapp;
      LinearLayout whatsapp = rootView.findViewById(id);
      if (whatsapp == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast requires the root itself to be a
      // LinearLayout.
      return new ActivityChoiceBinding((LinearLayout) rootView, call, sms, telegram, textView,
          textView2, viber, whatsapp);
    }
    // Converts the numeric id into its resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
