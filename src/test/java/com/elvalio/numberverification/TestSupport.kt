package com.elvalio.numberverification

import android.os.Looper
import android.widget.EditText
import com.elvalio.numberverification.appverification.util.TelegramConstants
import com.elvalio.numberverification.appverification.util.WhatsAppConstants
import com.elvalio.numberverification.config.VerifiedByOptions
import com.elvalio.numberverification.constants.InfoSupplier
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import verificationserver.VerificationServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** InfoSupplier's state is static: every test starts from this configuration. */
fun configure(vararg methods: String = arrayOf(VerifiedByOptions.SMS_STR, VerifiedByOptions.TELEGRAM_STR, VerifiedByOptions.WHATSAPP_STR)) {
    InfoSupplier.setVerificationMethods(arrayListOf(*methods))
    InfoSupplier.setTotalNumberOfTries(3)
    InfoSupplier.setTotalProvidedTimeinSeconds(60)
    InfoSupplier.setBackGroundTimeInSeconds(300)
    InfoSupplier.setMaxWaitBeforeCodeSent(30)
    InfoSupplier.sendMobileConfigAfterVerificationSMS = false
    InfoSupplier.sendMobileConfigAfterVerificationAPP = false
    InfoSupplier.setUserName("user1")
    InfoSupplier.setDialerInfo("dialer1")
    InfoSupplier.setWhatsappDeeplink("8801000000000", "VERIFY")
    InfoSupplier.setTelegramDeeplink("verifybot", "VERIFY")
}

const val API_KEY = "test-api-key"

/** The verification-server stand-in on a free loopback port, with every base URL pointed at it. */
fun startServer(): VerificationServer {
    val server = VerificationServer(0, API_KEY)
    val url = "http://127.0.0.1:${server.port()}"
    InfoSupplier.setBaseUrlDomain(url)
    WhatsAppConstants.setBaseUrlDomain(url)
    TelegramConstants.setBaseUrlDomain(url)
    InfoSupplier.setReveApiKey(API_KEY)
    return server
}

/** What the user's message through the app brings back from the server: the code. */
fun codeFromApp(server: VerificationServer, app: String, number: String): String {
    val connection = URL("http://127.0.0.1:${server.port()}/test/v1/$app/message").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write("number=$number".toByteArray()) }
    return connection.inputStream.use { String(it.readBytes()) }
}

/** The last code a sign-in stand-in sent, read from its log as a person reads an SMS. */
fun lastSms(tag: String): String = ShadowLog.getLogsForTag(tag).last().msg.takeLast(6)

fun smsCount(tag: String): Int = ShadowLog.getLogsForTag(tag).size

fun type(code: String, vararg boxes: EditText) = boxes.forEachIndexed { i, box -> box.setText(code.substring(i, i + 1)) }

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until cond holds, for work that other threads post back to it. */
fun idleUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
