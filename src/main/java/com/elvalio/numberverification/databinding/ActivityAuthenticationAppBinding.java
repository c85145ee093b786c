/*
 * View binding for the activity_authentication_app layout. inflate creates the view tree and hands
 * it to bind, which looks up each required child by id. Only if every lookup succeeds does bind
 * pass them all to the private constructor, so the result exposes the root ConstraintLayout, a
 * counter text, an icon, a message text, six OTP input fields, a progress bar, a resend button and
 * a text view as final fields. A missing child makes bind throw a NullPointerException naming the
 * id, so the layout file and this class must keep the same ids.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
public final class ActivityAuthenticationAppBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root view to ConstraintLayout, so the layout's top element
   * must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appCounterTextview;

  @NonNull
  public final ImageView authAppIcon;

  @NonNull
  public final TextView messageSentView;

  /**
   * otpApp0 to otpApp5 are six separate input fields, found by the ids otp_app_0 to otp_app_5.
   */
  @NonNull
  public final EditText otpApp0;

  @NonNull
  public final EditText otpApp1;

  @NonNull
  public final EditText otpApp2;

  @NonNull
  public final EditText otpApp3;

  @NonNull
  public final EditText otpApp4;

  @NonNull
  public final EditText otpApp5;

  @NonNull
  public final ProgressBar progressBarAuthApp;

  @NonNull
  public final Button resendThroughAppButton;

  @NonNull
  public final TextView todoText;

  /**
   * Private, so instances come only from bind, which passes in only views it has already checked
   * are non-null.
   */
  private ActivityAuthenticationAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appCounterTextview, @NonNull ImageView authAppIcon,
      @NonNull TextView messageSentView, @NonNull EditText otpApp0, @NonNull EditText otpApp1,
      @NonNull EditText otpApp2, @NonNull EditText otpApp3, @NonNull EditText otpApp4,
      @NonNull EditText otpApp5, @NonNull ProgressBar progressBarAuthApp,
      @NonNull Button resendThroughAppButton, @NonNull TextView todoText) {
    this.rootView = rootView;
    this.appCounterTextview = appCounterTextview;
    this.authAppIcon = authAppIcon;
    this.messageSentView = messageSentView;
    this.otpApp0 = otpApp0;
    this.otpApp1 = otpApp1;
    this.otpApp2 = otpApp2;
    this.otpApp3 = otpApp3;
    this.otpApp4 = otpApp4;
    this.otpApp5 = otpApp5;
    this.progressBarAuthApp = progressBarAuthApp;
    this.resendThroughAppButton = resendThroughAppButton;
    this.todoText = todoText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the three-argument inflate with no parent and no attachment.
   */
  @NonNull
  public static ActivityAuthenticationAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticationAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout parameters while the inflater
    // returns the new root rather than the parent; attaching happens separately in the next step.
    View root = inflater.inflate(R.layout.activity_authentication_app, parent, false);
    // A non-null parent is required when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that contains these ids, not only one made by inflate. Lookups run in
   * field order and stop at the first missing view.
   */
  @NonNull
  public static ActivityAuthenticationAppBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id of the lookup that failed.
    int id;
    // A break leaves this labeled block and falls through to the exception. The block never ends
    // normally, because its last statement returns the binding.
    missingId: {
      id = R.id.app_counter_textview;
      TextView appCounterTextview = rootView.findViewById(id);
      if (appCounterTextview == null) {
        break missingId;
      }

      id = R.id.auth_app_icon;
      ImageView authAppIcon = rootView.findViewById(id);
      if (authAppIcon == null) {
        break missingId;
      }

      id = R.id.message_sent_view;
      TextView messageSentView = rootView.findViewById(id);
      if (messageSentView == null) {
        break missingId;
      }

      id = R.id.otp_app_0;
      EditText otpApp0 = rootView.findViewById(id);
      if (otpApp0 == null) {
        break missingId;
      }

      id = R.id.otp_app_1;
      EditText otpApp1 = rootView.findViewById(id);
      if (otpApp1 == null) {
        break missingId;
      }

      id = R.id.otp_app_2;
      EditText otpApp2 = rootView.findViewById(id);
      if (otpApp2 == null) {
        break missingId;
      }

      id = R.id.otp_app_3;
      EditText otpApp3 = rootView.findViewById(id);
      if (otpApp3 == null) {
        break missingId;
      }

      id = R.id.otp_app_4;
      EditText otpApp4 = rootView.findViewById(id);
      if (otpApp4 == null) {
        break missingId;
      }

      id = R.id.otp_app_5;
      EditText otpApp5 = rootView.findViewById(id);
      if (otpApp5 == null) {
        break missingId;
      }

      id = R.id.progressBarAuthApp;
      ProgressBar progressBarAuthApp = rootView.findViewById(id);
      if (progressBarAuthApp == null) {
        break missingId;
      }

      id = R.id.resendThroughAppButton;
      Button resendThroughAppButton = rootView.findViewById(id);
      if (resendThroughAppButton == null) {
        break missingId;
      }

      id = R.id.todo_text;
      TextView todoText = rootView.findViewById(id);
      if (todoText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new ActivityAuthenticationAppBinding((ConstraintLayout) rootView, appCounterTextview,
          authAppIcon, messageSentView, otpApp0, otpApp1, otpApp2, otpApp3, otpApp4, otpApp5,
          progressBarAuthApp, resendThroughAppButton, todoText);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers get either a complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
