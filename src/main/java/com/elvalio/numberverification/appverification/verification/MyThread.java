/*
 * Once start() is called, sends a number and OTP to TelegramController.sendNumberOtpAndVerify from
 * a separate thread; the status callback ignores the result.
 */
package com.elvalio.numberverification.appverification.verification;

import com.elvalio.numberverification.appverification.controller.TelegramController;

public class MyThread extends Thread {

    private String number;
    private String otp;

    public MyThread(String number, String otp) {
        this.number = number;
        this.otp = otp;
    }

    @Override
    public void run() {
        TelegramController.sendNumberOtpAndVerify(number, otp, status -> {});
    }
}
