package com.elvalio.itelmobiledialer.provider

/**
 * Sends a one-time code to a phone number and checks the code the user typed. The number comes
 * as its country code and local part, except for a resend, which takes the full "+..." number.
 */
interface SignupProvider {
    fun requestForOtp(countryCode: String, localNumber: String, callback: OnVerificationStateChanged<Any>)

    /**
     * An empty code signs in with the credential that the provider retrieved by itself, if any.
     */
    fun verifyOtp(countryCode: String, localNumber: String, code: String, callback: OnOTPVerificationStatus)

    fun resendOtp(fullNumber: String, callback: OnVerificationStateChanged<Any>)
}
