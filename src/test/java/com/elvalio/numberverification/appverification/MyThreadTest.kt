/*
 * Checks MyThread against the local verification server. A code obtained through the Telegram
 * endpoint is refused by the WhatsApp endpoint. After MyThread has run with that code, a second
 * Telegram check of the same code fails, which shows that MyThread submitted it and that the
 * server accepts a code only once.
 */
package com.elvalio.numberverification.appverification

import com.elvalio.numberverification.appverification.controller.TelegramController
import com.elvalio.numberverification.appverification.controller.WhatsAppController
import com.elvalio.numberverification.appverification.verification.MyThread
import com.elvalio.numberverification.codeFromApp
import com.elvalio.numberverification.configure
import com.elvalio.numberverification.startServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyThreadTest {
    @Test
    fun sendsTheCodeToTelegramOnItsOwnThread() {
        configure()
        val server = startServer()
        val code = codeFromApp(server, "telegram", "8801712345678")
        var whatsApp: Boolean? = null
        // ServerClient.post blocks and calls the callback before it returns, so the variable is
        // set before the assert reads it.
        WhatsAppController.sendNumberOtpAndVerify("8801712345678", code) { whatsApp = it }
        assertEquals("a Telegram code is no WhatsApp code", false, whatsApp)

        // join waits for MyThread's request to finish before the second check runs.
        MyThread("8801712345678", code).apply { start(); join() }
        var again: Boolean? = null
        TelegramController.sendNumberOtpAndVerify("8801712345678", code) { again = it }
        assertEquals("MyThread used the code up", false, again)
        server.stop()
    }
}
