/*
 * Names each verification channel twice, as an int code from 1 to 6 and as an upper-case string.
 */
package com.elvalio.numberverification.config;

public class VerifiedByOptions {
    public static final int SMS = 1;
    public static final int WHATSAPP = 2;
    public static final int VIBER = 3;
    public static final int TELEGRAM = 4;
    public static final int CALL = 5;
    public static final int HUAWEI = 6;

    /**
     * InfoSupplier matches these strings with exact, case-sensitive contains checks, so list
     * entries must be spelled the same way.
     */
    public static final String SMS_STR = "SMS";
    public static final String WHATSAPP_STR = "WHATSAPP";
    public static final String VIBER_STR = "VIBER";
    public static final String TELEGRAM_STR = "TELEGRAM";
    public static final String CALL_STR = "CALL";
    public static final String HUAWEI_STR = "HUAWEI";

}
