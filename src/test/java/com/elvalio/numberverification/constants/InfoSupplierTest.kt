/*
 * Checks InfoSupplier as a plain JVM test without the Robolectric runner: whether the config
 * counts as ok, which method names count as SMS or app, and the deep-link and dialer strings it
 * builds. setUp starts every test from a config that passes, so each case changes one value at a
 * time.
 */
package com.elvalio.numberverification.constants

import com.elvalio.numberverification.configure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class InfoSupplierTest {
    @Before
    fun setUp() {
        configure()
        InfoSupplier.setBaseUrlDomain("http://127.0.0.1:1")
        InfoSupplier.setOpCode("op1")
        InfoSupplier.setReveApiKey("key")
    }

    @Test
    fun configIsOkOnlyWithEveryValueAndNoCall() {
        assertTrue(InfoSupplier.isConfigOk())

        // Each broken value is put back before the next case, so only one value is ever wrong.
        InfoSupplier.setOpCode(null)
        assertFalse(InfoSupplier.isConfigOk())
        InfoSupplier.setOpCode("op1")

        InfoSupplier.setVerificationMethods(arrayListOf())
        assertFalse(InfoSupplier.isConfigOk())

        // "CALL" in the list fails the check even when "SMS" is there too.
        InfoSupplier.setVerificationMethods(arrayListOf("SMS", "CALL"))
        assertFalse(InfoSupplier.isConfigOk())
    }

    @Test
    fun huaweiCountsAsSmsAndViberAsAnApp() {
        configure("HUAWEI")
        assertTrue(InfoSupplier.isVerificationThroughSMSAllowed())
        assertFalse(InfoSupplier.isVerificationThroughAppAllowed())

        configure("VIBER")
        assertFalse(InfoSupplier.isVerificationThroughSMSAllowed())
        assertTrue(InfoSupplier.isVerificationThroughAppAllowed())
    }

    @Test
    fun buildsDeepLinksAndDialerInfo() {
        InfoSupplier.setWhatsappDeeplink("8801000000000", "hi")
        InfoSupplier.setTelegramDeeplink("bot", "hi")
        InfoSupplier.setViberDeepLink("chat", "hi")
        assertEquals("https://wa.me/8801000000000?text=hi", InfoSupplier.getWhatsappDeeplink())
        assertEquals("http://t.me/bot?start=hi", InfoSupplier.getTelegramDeeplink())
        assertEquals("viber://pa?chatURI=chat&text=hi", InfoSupplier.getViberDeepLink())
        // The dialer string for the number passed in is user1, the number and dialer1, joined by
        // commas.
        assertEquals("user1,8801712345678,dialer1", InfoSupplier.getDialerInfo("8801712345678"))
    }
}
