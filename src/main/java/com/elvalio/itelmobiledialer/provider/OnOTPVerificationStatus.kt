package com.elvalio.itelmobiledialer.provider

/**
 * Outcome of checking a typed code; on success the signed-in number comes back.
 */
interface OnOTPVerificationStatus {
    fun onVerificationFailed(result: Result.Error)
    fun onVerificationCompleted(result: Result.Success<UserIDToken>)
}
