package com.elvalio.numberverification.appverification.controller;

import com.elvalio.numberverification.appverification.util.WhatsAppConstants;

public class WhatsAppController {

    /**
     * Asks the verification server whether otp is the code it gave this number through WhatsApp.
     * Blocks; the number comes without its leading '+'.
     */
    public static void sendNumberOtpAndVerify(String number, String otp, ServerClient.Callback callback) {
        ServerClient.post(WhatsAppConstants.getBaseUrlDomain() + WhatsAppConstants.getUrlSuffix(), callback,
                "number", number, "otp", otp);
    }
}
