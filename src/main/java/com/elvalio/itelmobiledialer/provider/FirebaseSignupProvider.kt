/*
 * Sends a one-time code through Firebase phone authentication and signs in with either the typed
 * code or a credential Firebase retrieved on its own. requestForOtp and resendOtp both go through
 * sendCode; resendOtp adds the stored resend token. The callbacks object that sendCode registers
 * writes the shared fields before it forwards each event to the caller. verifyOtp reads those
 * fields, so the same instance must request the code and check it, and the check must come after
 * onCodeSent (or after onVerificationCompleted for an empty code).
 */
package com.elvalio.itelmobiledialer.provider

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.util.concurrent.TimeUnit

/**
 * Firebase phone authentication. The verification id and resend token of the last code sent are
 * kept for checking the code and for a resend.
 */
class FirebaseSignupProvider(private val activity: Activity) : SignupProvider {
    private val auth = Firebase.auth
    /**
     * Null until the first onCodeSent; verifyOtp passes an empty string in its place.
     */
    private var verificationId: String? = null
    /**
     * Null until the first onCodeSent, so a resend before then goes out without a token, like a
     * first request.
     */
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Set only when Firebase verifies the number by itself; verifyOtp uses it when the code is
     * empty.
     */
    private var retrievedCredential: PhoneAuthCredential? = null

    override fun requestForOtp(countryCode: String, localNumber: String, callback: OnVerificationStateChanged<Any>) {
        // For example, "880" and "1712345678" become "+8801712345678"; countryCode must come
        // without its '+'.
        sendCode("+$countryCode$localNumber", null, callback)
    }

    override fun resendOtp(fullNumber: String, callback: OnVerificationStateChanged<Any>) {
        // fullNumber must already carry its '+', because it is passed on unchanged.
        sendCode(fullNumber, resendToken, callback)
    }

    private fun sendCode(
        number: String,
        token: PhoneAuthProvider.ForceResendingToken?,
        callback: OnVerificationStateChanged<Any>
    ) {
        val options = PhoneAuthOptions.newBuilder(auth)
            .setPhoneNumber(number)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    // Stored before forwarding, so a caller that answers with verifyOtp("") at
                    // once finds the credential.
                    retrievedCredential = credential
                    callback.onVerificationCompleted(Result.Success(credential))
                }

                override fun onVerificationFailed(exception: FirebaseException) {
                    callback.onVerificationFailed(Result.Error(exception))
                }

                override fun onCodeSent(id: String, forceResendingToken: PhoneAuthProvider.ForceResendingToken) {
                    // Each code sent replaces both values before the caller hears of it, so
                    // verifyOtp and resendOtp always work from the last code sent.
                    verificationId = id
                    resendToken = forceResendingToken
                    callback.onCodeSent()
                }
            })
        // The builder is changed in place; a token is added only for a resend.
        if (token != null) options.setForceResendingToken(token)
        PhoneAuthProvider.verifyPhoneNumber(options.build())
    }

    override fun verifyOtp(countryCode: String, localNumber: String, code: String, callback: OnOTPVerificationStatus) {
        // An empty code needs onVerificationCompleted to have run first; otherwise the !! throws
        // NullPointerException.
        val credential = if (code.isEmpty()) retrievedCredential!!
        else PhoneAuthProvider.getCredential(verificationId.orEmpty(), code)
        // With the activity-scoped overload, the listener is removed when the activity stops.
        auth.signInWithCredential(credential).addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                // The user's phone number may be null, and the UserIDToken then carries null.
                callback.onVerificationCompleted(Result.Success(UserIDToken(task.result.user?.phoneNumber)))
            } else {
                callback.onVerificationFailed(Result.Error(task.exception!!))
            }
        }
    }
}
