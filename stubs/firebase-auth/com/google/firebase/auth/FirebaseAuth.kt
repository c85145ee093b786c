/*
 * Stand-in for Firebase Authentication's phone sign-in (com.google.firebase:firebase-auth), a
 * sign-in service that no registry here serves; only the members that this library calls.
 * It works in-process: verifyPhoneNumber makes a random six-digit code for a number in E.164 form
 * and sends it by logging it under the tag FirebaseAuthStub (the stand-in for the SMS network);
 * signing in with that verification's current code succeeds, any other code fails with
 * FirebaseAuthInvalidCredentialsException. There is no automatic code retrieval, so the timeout
 * and the activity of PhoneAuthOptions are not used.
 */
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class FirebaseAuth private constructor() {
    /** verification id -> the number and the code sent to it */
    internal val sentCodes = ConcurrentHashMap<String, Pair<String, String>>()

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val sent = sentCodes[credential.verificationId]
        return if (sent != null && sent.second == credential.smsCode) Tasks.forResult(AuthResult(FirebaseUser(sent.first)))
        else Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid"))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUser(val phoneNumber: String?)

class PhoneAuthCredential(val verificationId: String, val smsCode: String?)

class FirebaseAuthInvalidCredentialsException(val errorCode: String, message: String) : FirebaseException(message)

class PhoneAuthOptions private constructor(
    internal val auth: FirebaseAuth,
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
    internal val forceResendingToken: PhoneAuthProvider.ForceResendingToken?
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phoneNumber = ""
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        private var forceResendingToken: PhoneAuthProvider.ForceResendingToken? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken) = apply { forceResendingToken = token }
        fun build() = PhoneAuthOptions(auth, phoneNumber, callbacks!!, forceResendingToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder(auth)
    }
}

class PhoneAuthProvider private constructor() {
    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(exception: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        const val TAG = "FirebaseAuthStub"
        private val e164 = Regex("\\+[1-9][0-9]{6,14}")

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

        /** Answers on the main thread, as the SDK does. */
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val mainThread = Handler(Looper.getMainLooper())
            if (!e164.matches(options.phoneNumber)) {
                mainThread.post {
                    options.callbacks.onVerificationFailed(
                        FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The phone number is not in E.164 form")
                    )
                }
                return
            }
            val code = String.format("%06d", SecureRandom().nextInt(1_000_000))
            val verificationId = UUID.randomUUID().toString()
            options.auth.sentCodes[verificationId] = Pair(options.phoneNumber, code)
            Log.i(TAG, "SMS to ${options.phoneNumber}: your verification code is $code")
            mainThread.post { options.callbacks.onCodeSent(verificationId, options.forceResendingToken ?: ForceResendingToken()) }
        }
    }
}
