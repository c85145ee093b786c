/*
 * Stand-in for Huawei AGConnect Auth's phone sign-in (com.huawei.agconnect:agconnect-auth), a
 * sign-in service that no registry here serves; only the members that this library calls.
 * It works in-process: requestVerifyCode makes a random six-digit code for the number and sends it
 * by logging it under the tag AGConnectAuthStub (the stand-in for the SMS network); signing in
 * with that number's current code succeeds, any other code fails with AGCAuthException.
 */
package com.huawei.agconnect.auth

import android.util.Log
import com.huawei.hmf.tasks.Task
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

class AGConnectAuth private constructor() {
    /** "+country code local number" -> the code sent to it */
    private val sentCodes = ConcurrentHashMap<String, String>()

    fun requestVerifyCode(countryCode: String, phoneNumber: String, settings: VerifyCodeSettings): Task<VerifyCodeResult> {
        val code = String.format("%06d", SecureRandom().nextInt(1_000_000))
        sentCodes["+$countryCode$phoneNumber"] = code
        Log.i(TAG, "SMS to +$countryCode$phoneNumber: your verification code is $code")
        return Task(VerifyCodeResult(), null)
    }

    fun signIn(credential: AGConnectAuthCredential): Task<SignInResult> {
        val number = "+${credential.countryCode}${credential.phoneNumber}"
        return if (sentCodes[number] == credential.verifyCode) Task(SignInResult(AGConnectUser(number)), null)
        else Task(null, AGCAuthException("The verification code is invalid"))
    }

    companion object {
        const val TAG = "AGConnectAuthStub"
        private val instance = AGConnectAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class VerifyCodeSettings private constructor() {
    class Builder internal constructor() {
        fun build() = VerifyCodeSettings()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class VerifyCodeResult

class AGConnectAuthCredential internal constructor(
    internal val countryCode: String,
    internal val phoneNumber: String,
    internal val verifyCode: String
)

object PhoneAuthProvider {
    /** The password is for accounts that have one; a code alone signs in here. */
    @JvmStatic
    fun credentialWithVerifyCode(countryCode: String, phoneNumber: String, password: String?, verifyCode: String) =
        AGConnectAuthCredential(countryCode, phoneNumber, verifyCode)
}

class SignInResult(val user: AGConnectUser)

class AGConnectUser(val phone: String)

class AGCAuthException(message: String) : Exception(message)
