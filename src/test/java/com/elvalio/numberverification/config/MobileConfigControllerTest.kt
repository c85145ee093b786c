/*
 * Checks MobileConfigController.sendMobileConfig against the local test server in three states:
 * right key (the config is accepted and stored by number), wrong key (rejected, nothing stored),
 * and stopped server (false).
 */
package com.elvalio.numberverification.config

import com.elvalio.numberverification.configure
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.startServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MobileConfigControllerTest {
    private val config = MobileConfig("8801712345678", "user1,8801712345678,dialer1", "TELEGRAM")

    /**
     * The callback must have run before sendMobileConfig returns; otherwise taken stays null and
     * the !! throws.
     */
    private fun send(): Boolean {
        var taken: Boolean? = null
        MobileConfigController.sendMobileConfig(config) { taken = it }
        return taken!!
    }

    @Test
    fun serverTakesTheConfigOnlyWithTheApiKey() {
        configure()
        val server = startServer()
        assertEquals(true, send())
        assertEquals("TELEGRAM", server.configs["8801712345678"]!!["verifiedby"])

        // Clearing configs first lets the null check show that the wrong-key request stored
        // nothing.
        server.configs.clear()
        InfoSupplier.setReveApiKey("wrong")
        assertEquals(false, send())
        assertEquals(null, server.configs["8801712345678"])

        server.stop()
        assertEquals(false, send())
    }
}
