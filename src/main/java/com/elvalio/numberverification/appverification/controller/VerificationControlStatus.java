package com.elvalio.numberverification.appverification.controller;

/**
 * this class is used to determine whether app verification will be triggered or not
 * @noinspection ALL
 */
public class VerificationControlStatus {

    private static boolean isVerified = false; // do not change this value

    /**
     * Each call flips the stored flag and returns its value from before the flip, so consecutive
     * calls alternate.
     */
    public static boolean isIsVerified() {
        isVerified = !isVerified;
        return !isVerified;
    }

    public static void setVerified(boolean isVerified) {
        VerificationControlStatus.isVerified = isVerified;
    }
}
