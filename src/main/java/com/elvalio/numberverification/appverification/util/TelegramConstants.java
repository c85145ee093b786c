/*
 * Process-wide Telegram verification settings kept in static fields. The domain and URL suffix are
 * plain mutable strings with getters and setters; the other values are final constants that are
 * also returned through getters.
 */
package com.elvalio.numberverification.appverification.util;

public class TelegramConstants {
    /**
     * Starts equal to the WhatsApp default domain, but the two classes keep separate fields, so
     * setting one leaves the other unchanged.
     */
    private static String BASE_URL_DOMAIN = "https://verify.example";
    public final static int TELEGRAM_VERIFICATION = 1;
    public final static int TEST_CASE_FOR_ALL = 10;
    public final static String TAG = "TELEGRAM";
    private static String URL_SUFFIX = "/test/v1/telegram/verify";

    public static String getBaseUrlDomain() {
        return BASE_URL_DOMAIN;
    }

    public static void setBaseUrlDomain(String baseUrlDomain) {
        TelegramConstants.BASE_URL_DOMAIN = baseUrlDomain;
    }

    public static int getTelegramVerification() {
        return TELEGRAM_VERIFICATION;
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
        TelegramConstants.URL_SUFFIX = urlSuffix;
    }
}
