package com.elvalio.numberverification.config;

import com.elvalio.numberverification.appverification.controller.ServerClient;
import com.elvalio.numberverification.constants.InfoSupplier;

public class MobileConfigController {
    public static final String MOBILE_CONFIG_PATH = "/test/v1/mobile/config";

    /**
     * Sends the verified number's config to InfoSupplier's server; the callback tells whether the
     * server took it. Blocks.
     */
    public static void sendMobileConfig(MobileConfig mobileConfig, ServerClient.Callback callback) {
        ServerClient.post(InfoSupplier.getBaseUrlDomain() + MOBILE_CONFIG_PATH, callback,
                "number", mobileConfig.getNumber(), "config", mobileConfig.getConfig(),
                "verifiedby", mobileConfig.getVerifiedby());
    }
}
