package com.elvalio.numberverification.appverification.controller;

import com.elvalio.numberverification.appverification.util.TelegramConstants;

public class TelegramController {

    /**
     * Asks the verification server whether otp is the code it gave this number through Telegram.
     * Blocks; the number comes without its leading '+'.
     */
    public static void sendNumberOtpAndVerify(String number, String otp, ServerClient.Callback callback) {
        ServerClient.post(TelegramConstants.getBaseUrlDomain() + TelegramConstants.getUrlSuffix(), callback,
                "number", number, "otp", otp);
    }
}
