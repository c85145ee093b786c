/*
 * Int codes for three screen states of the OTP flow: progress, OTP entry and error.
 */
package com.elvalio.numberverification.authentication;

public class OTPConstants {
    public static final int PROGRESS_BAR_STATE = 1;
    public static final int ENTER_OTP_SCREEN = 2;
    public static final int ERRORSTATE = 3;

}
