package com.elvalio.itelmobiledialer.provider

/**
 * Progress of a code request: the code went out, the request failed, or the provider verified the
 * number by itself and hands over its credential.
 */
interface OnVerificationStateChanged<T> {
    fun onCodeSent()
    fun onVerificationFailed(result: Result.Error)
    fun onVerificationCompleted(result: Result.Success<T>)
}
