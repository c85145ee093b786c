/*
 * Keeps the library's verification setup in static fields shared by every caller in the process:
 * API key and its tag, server domain, user and operator details, retry and time limits, allowed
 * channels, chat deep links and an icon. Callers fill these through the static setters, and
 * isConfigOk then reports whether the required values are present and no unsupported channel is
 * listed. isVerificationThroughAppAllowed and isVerificationThroughSMSAllowed split the channel
 * list into chat-app and SMS paths.
 */
package com.elvalio.numberverification.constants;

import com.elvalio.numberverification.R;
import com.elvalio.numberverification.config.VerifiedByOptions;

import java.util.ArrayList;
import java.util.Arrays;

public class InfoSupplier {
    /**
     * Stays null until setReveApiKey is called, and isConfigOk returns false while it is null.
     */
    private static String REVE_API_KEY = null;
    private static int totalNumberOfTries = 3;
    private static int totalProvidedTime = 60;
    /**
     * 5*60 evaluates to 300.
     */
    private static int backGroundTime = 5*60;
    private static String errorMessage = null;
    private static String BASE_URL_DOMAIN = null;
    private static String userName = null;
    private static String opCode = null;
    private static String dialerInfo = null;
    /**
     * Default list holds SMS, Telegram and WhatsApp, so both isVerificationThrough...Allowed
     * checks start out true.
     */
    private static ArrayList<String> verificationMethods = new ArrayList<>(Arrays.asList(VerifiedByOptions.SMS_STR, VerifiedByOptions.TELEGRAM_STR, VerifiedByOptions.WHATSAPP_STR));
    private static String whatsappDeeplink = null;
    private static String viberDeepLink = null;
    private static String telegramDeeplink = null;
    private static String reveApiKeyTag = "REVE-API-KEY";
    private static int appIcon = R.drawable.ic_whatsapp_verify_options;
    /**
     * Public flags read and written directly, with no accessor; both start false.
     */
    public static boolean sendMobileConfigAfterVerificationSMS = false;
    public static boolean sendMobileConfigAfterVerificationAPP = false;
    private static int maxWaitBeforeCodeSent = 30;

    public static int getMaxWaitBeforeCodeSent() {
        return maxWaitBeforeCodeSent;
    }

    public static void setMaxWaitBeforeCodeSent(int maxWaitBeforeCodeSent) {
        InfoSupplier.maxWaitBeforeCodeSent = maxWaitBeforeCodeSent;
    }

    public static String getReveApiKeyTag() {
        return reveApiKeyTag;
    }

    /**
     * Writes the same field as setTotalProvidedTimeinSeconds, so the two setters are
     * interchangeable.
     */
    public static void setTotalProvidedTime(int totalProvidedTime) {
        InfoSupplier.totalProvidedTime = totalProvidedTime;
    }

    /**
     * Writes the same field as setBackGroundTimeInSeconds.
     */
    public static void setBackGroundTime(int backGroundTime) {
        InfoSupplier.backGroundTime = backGroundTime;
    }

    public static void setReveApiKeyTag(String reveApiKeyTag) {
        InfoSupplier.reveApiKeyTag = reveApiKeyTag;
    }

    public static String getWhatsappDeeplink() {
        return whatsappDeeplink;
    }

    /**
     * Puts the number in the path and the text in the text query parameter, concatenated as given;
     * getWhatsappDeeplink returns null until this runs.
     */
    public static void setWhatsappDeeplink(String whatsappNumber, String text) {
        InfoSupplier.whatsappDeeplink = "https://wa.me/"+whatsappNumber+"?text="+text;
    }

    public static String getViberDeepLink() {
        return viberDeepLink;
    }

    public static void setViberDeepLink(String viberId, String text) {
        InfoSupplier.viberDeepLink = "viber://pa?chatURI="+viberId+"&text="+text;
    }

    public static String getTelegramDeeplink() {
        return telegramDeeplink;
    }

    /**
     * Stores a t.me link with telegramId as the path and text as the start parameter.
     */
    public static void setTelegramDeeplink(String telegramId, String text) {
        InfoSupplier.telegramDeeplink = "http://t.me/"+telegramId+"?start="+text;
    }

    public static String getReveApiKey() {
        return REVE_API_KEY;
    }

    public static void setReveApiKey(String  reveApiKey) {
        InfoSupplier.REVE_API_KEY = reveApiKey;
    }

    public static int getTotalNumberOfTries() {
        return totalNumberOfTries;
    }

    public static void setTotalNumberOfTries(int totalNumberOfTries) {
        InfoSupplier.totalNumberOfTries = totalNumberOfTries;
    }

    public static int getTotalProvidedTime() {
        return totalProvidedTime;
    }

    // in seconds
    public static void setTotalProvidedTimeinSeconds(int totalProvidedTime) {
        InfoSupplier.totalProvidedTime = totalProvidedTime;
    }

    public static int getBackGroundTime() {
        return backGroundTime;
    }
    // in seconds
    public static void setBackGroundTimeInSeconds(int backGroundTime) {
        InfoSupplier.backGroundTime = backGroundTime;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static void setErrorMessage(String errorMessage) {
        InfoSupplier.errorMessage = errorMessage;
    }

    public static String getBaseUrlDomain() {
        return BASE_URL_DOMAIN;
    }

    public static void setBaseUrlDomain(String baseUrlDomain) {
        InfoSupplier.BASE_URL_DOMAIN = baseUrlDomain;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        InfoSupplier.userName = userName;
    }

    public static String getOpCode() {
        return opCode;
    }

    public static void setOpCode(String opCode) {
        InfoSupplier.opCode = opCode;
    }

    /**
     * Joins userName, the given number and dialerInfo with commas. For example, userName u1, phone
     * 5550100 and dialerInfo d give u1,5550100,d. A part that was never set appears as the text
     * null, by Java string concatenation.
     */
    public static String getDialerInfo(String phoneNumber) {
        return userName + "," + phoneNumber+ "," + dialerInfo;
    }

    public static void setDialerInfo(String dialerInfo) {
        InfoSupplier.dialerInfo = dialerInfo;
    }

    public static ArrayList<String> getVerificationMethods() {
        return verificationMethods;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up in every check here.
     */
    public static void setVerificationMethods(ArrayList<String> verificationMethods) {
        InfoSupplier.verificationMethods = verificationMethods;
    }

    /**
     * The default settings fail this check because the domain, key, user name, op code and dialer
     * info all start null.
     */
    public static boolean isConfigOk(){
        // here verificationMethods should contains any element but other informations can not be null
        if (InfoSupplier.BASE_URL_DOMAIN == null || InfoSupplier.verificationMethods.size() <= 0) return false;
        if (InfoSupplier.userName == null || InfoSupplier.opCode == null || InfoSupplier.dialerInfo == null || InfoSupplier.REVE_API_KEY == null)
            return false;
        return !hasUnsupportedConfig();
    }

    /**
     * CALL is the only channel rejected here, so any list containing it fails isConfigOk whatever
     * else is set.
     */
    private static boolean hasUnsupportedConfig()
    {
        return InfoSupplier.verificationMethods.contains(VerifiedByOptions.CALL_STR);
    }
    public static int getAppIcon() {
        return InfoSupplier.appIcon;
    }

    public static void setAppIcon(int appIcon) {
        InfoSupplier.appIcon = appIcon;
    }

    /**
     * True if Telegram, WhatsApp or Viber is listed; a list with only SMS or Huawei gives false.
     */
    public static boolean isVerificationThroughAppAllowed(){
        return verificationMethods.contains(VerifiedByOptions.TELEGRAM_STR) || verificationMethods.contains(VerifiedByOptions.WHATSAPP_STR) ||
                verificationMethods.contains(VerifiedByOptions.VIBER_STR);
    }

    /**
     * True if SMS or Huawei is listed; this and the app check can both be true at once, as with
     * the default list.
     */
    public static boolean isVerificationThroughSMSAllowed(){
        return verificationMethods.contains(VerifiedByOptions.SMS_STR) ||
                verificationMethods.contains(VerifiedByOptions.HUAWEI_STR);
    }

}
