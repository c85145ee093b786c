/*
 * Static, process-wide settings for WhatsApp verification. The base domain and URL suffix can be
 * swapped at run time through their setters, while the verification code, test-case code and log
 * tag are fixed constants with matching getters.
 */
package com.elvalio.numberverification.appverification.util;

public class WhatsAppConstants {
    private static String BASE_URL_DOMAIN = "https://verify.example";
    public final static int WHATSAPP_VERIFICATION = 1;
    public final static int TEST_CASE_FOR_ALL = 10;
    public final static String TAG = "WHATSAPP";
    /**
     * The setter replaces this value for every later caller of getUrlSuffix.
     */
    private static String URL_SUFFIX = "/test/v1/whatsapp/verify";

    public static String getBaseUrlDomain() {
        return BASE_URL_DOMAIN;
    }

    public static void setBaseUrlDomain(String baseUrlDomain) {
        WhatsAppConstants.BASE_URL_DOMAIN = baseUrlDomain;
    }

    public static int getWhatsappVerification() {
        return WHATSAPP_VERIFICATION;
    }

    public static int getTestCaseForAll() {
        return TEST_CASE_FOR_ALL;
    }

    public static String getTAG() {
        return TAG;
    }

    public static String getUrlSuffix() {
        return URL_SUFFIX;
    }

    public static void setUrlSuffix(String urlSuffix) {
        WhatsAppConstants.URL_SUFFIX = urlSuffix;
    }
}
