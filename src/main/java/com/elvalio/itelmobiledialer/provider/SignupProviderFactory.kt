package com.elvalio.itelmobiledialer.provider

import android.app.Activity

object SignupProviderFactory {
    enum class ProviderTypes { FIREBASE_AUTH, HUAWEI_AUTH }

    /**
     * Each call makes a new provider, so a code requested through one is checked through the same
     * one.
     */
    fun getProvider(type: ProviderTypes, activity: Activity): SignupProvider = when (type) {
        ProviderTypes.FIREBASE_AUTH -> FirebaseSignupProvider(activity)
        ProviderTypes.HUAWEI_AUTH -> HuaweiSignupProvider()
    }
}
