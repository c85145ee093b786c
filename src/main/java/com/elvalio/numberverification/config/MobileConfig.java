/*
 * Plain data holder for a phone number, a config string and the channel that verified it. It is
 * built either empty and filled through setters, or all at once by the three-argument constructor.
 */
package com.elvalio.numberverification.config;

public class MobileConfig {

    private String number;
    public String config;
    private String verifiedby;


    /**
     * Leaves all three fields null until the setters run.
     */
    public MobileConfig() {

    }

    public MobileConfig(String number, String config, String verifiedby) {
        this.number = number;
        this.config = config;
        this.verifiedby = verifiedby;
    }

    public String getNumber() {
        return number;
    }

    public String getConfig() {
        return config;
    }

    public String getVerifiedby() {
        return verifiedby;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setVerifiedby(String verifiedby) {
        this.verifiedby = verifiedby;
    }
}
