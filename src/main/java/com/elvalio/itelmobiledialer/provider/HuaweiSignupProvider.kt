/*
 * Sends a one-time code through Huawei AGConnect and signs in with the code the user typed.
 * requestForOtp stores the country code and local number before it asks for the code, and
 * resendOtp repeats that request from the stored values. verifyOtp builds its credential from the
 * parts it is given and keeps no state of its own.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.AGConnectAuth
import com.huawei.agconnect.auth.PhoneAuthProvider
import com.huawei.agconnect.auth.VerifyCodeSettings

/**
 * Huawei AGConnect phone authentication. The number of the last request is kept for a resend.
 */
class HuaweiSignupProvider : SignupProvider {
    private val auth = AGConnectAuth.getInstance()
    /**
     * Both lateinit fields are set only by requestForOtp, so resendOtp called before any request
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var countryCode: String
    private lateinit var localNumber: String

    override fun requestForOtp(countryCode: String, localNumber: String, callback: OnVerificationStateChanged<Any>) {
        this.countryCode = countryCode
        this.localNumber = localNumber
        auth.requestVerifyCode(countryCode, localNumber, VerifyCodeSettings.newBuilder().build())
            .addOnCompleteListener { task ->
                if (task.isSuccessful) callback.onCodeSent()
                else callback.onVerificationFailed(Result.Error(task.exception!!))
            }
    }

    override fun resendOtp(fullNumber: String, callback: OnVerificationStateChanged<Any>) {
        // The resend goes to the number of the last requestForOtp, whatever fullNumber says.
        requestForOtp(countryCode, localNumber, callback)
    }

    override fun verifyOtp(countryCode: String, localNumber: String, code: String, callback: OnOTPVerificationStatus) {
        auth.signIn(PhoneAuthProvider.credentialWithVerifyCode(countryCode, localNumber, null, code))
            .addOnCompleteListener { task ->
                if (task.isSuccessful) callback.onVerificationCompleted(Result.Success(UserIDToken(task.result.user.phone)))
                else callback.onVerificationFailed(Result.Error(task.exception!!))
            }
    }
}
