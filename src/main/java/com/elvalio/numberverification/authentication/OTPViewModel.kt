/*
 * Holds the OTP screen's UI state, remaining time, background time and SMS method in a ViewModel,
 * seeded from InfoSupplier, so they survive configuration changes.
 */
package com.elvalio.numberverification.authentication

import androidx.lifecycle.ViewModel
import com.elvalio.numberverification.config.VerifiedByOptions
import com.elvalio.numberverification.constants.InfoSupplier

class OTPViewModel : ViewModel() {
    var currentStateUI: Int= OTPConstants.PROGRESS_BAR_STATE
    var timeCounter: Int=InfoSupplier.getTotalProvidedTime()
    var backGroundTime: Int=InfoSupplier.getBackGroundTime()
    var currentMethodForSMS:String=VerifiedByOptions.SMS_STR
}
