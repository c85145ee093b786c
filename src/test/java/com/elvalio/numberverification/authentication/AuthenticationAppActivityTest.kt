/*
 * Drives AuthenticationAppActivity for WhatsApp and Telegram against the local server. Codes come
 * from codeFromApp, the way a message sent through the app would bring them back, and are typed
 * into the six boxes. The tests cover the right code (result 1, plus the config when the flag is
 * on), wrong codes up to the try limit of 3, the 60 s countdown and the later timeout, and the
 * countdown rate across a recreation.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elvalio.numberverification.R
import com.elvalio.numberverification.configure
import com.elvalio.numberverification.codeFromApp
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.idleFor
import com.elvalio.numberverification.idleUntil
import com.elvalio.numberverification.startServer
import com.elvalio.numberverification.type
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import verificationserver.VerificationServer

@RunWith(RobolectricTestRunner::class)
class AuthenticationAppActivityTest {
    private val number = "8801712345678"
    private lateinit var server: VerificationServer

    /**
     * InfoSupplier is static, so each test sets the configuration again and gets a fresh server,
     * which tearDown stops.
     */
    @Before
    fun setUp() {
        configure()
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * APP_NAME picks the app; the number is passed with its '+'.
     */
    private fun start(app: String) =
        Robolectric.buildActivity(AuthenticationAppActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), AuthenticationAppActivity::class.java)
                .putExtra("PHONE_NUMBER", "+$number").putExtra("APP_NAME", app)).setup()

    private fun open(app: String): AuthenticationAppActivity = start(app).get()

    private fun AuthenticationAppActivity.boxes() =
        listOf(R.id.otp_app_0, R.id.otp_app_1, R.id.otp_app_2, R.id.otp_app_3, R.id.otp_app_4, R.id.otp_app_5)
            .map { findViewById<EditText>(it)!! }

    /** Types the code and waits for the server's answer to reach the screen. */
    private fun AuthenticationAppActivity.enter(code: String) {
        type(code, *boxes().toTypedArray())
        // Gives the screen time to react to the typed digits before the wait below.
        idleFor(250)
        // The condition also holds when no dialog was ever shown, because a null dialog makes the
        // comparison true.
        idleUntil { isFinishing || ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    @Test
    fun whatsAppCodeVerifiesAndSendsTheConfig() {
        InfoSupplier.sendMobileConfigAfterVerificationAPP = true
        val activity = open("WHATSAPP")
        assertEquals(R.drawable.ic_whatsapp_icon, shadowOf(activity.findViewById<ImageView>(R.id.auth_app_icon)!!.drawable).createdFromResId)
        activity.findViewById<android.view.View>(R.id.resendThroughAppButton)!!.performClick()
        // The deep link is built from the number and text given to setWhatsappDeeplink in
        // configure.
        assertEquals("https://wa.me/8801000000000?text=VERIFY", shadowOf(activity).nextStartedActivity.dataString)

        activity.enter(codeFromApp(server, "whatsapp", number))
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).resultCode)
        // The config goes out only because this test turned on
        // sendMobileConfigAfterVerificationAPP.
        assertEquals("WHATSAPP", server.configs[number]!!["verifiedby"])
    }

    @Test
    fun wrongCodesFailThenTooManyTries() {
        val activity = open("WHATSAPP")
        // A Telegram code is refused on the WhatsApp screen, so it serves as a wrong code.
        val telegramCode = codeFromApp(server, "telegram", number)

        activity.enter(telegramCode)
        assertFalse(activity.isFinishing)
        // The result is already 2 after one wrong code, while the screen stays open for further
        // tries.
        assertEquals(2, shadowOf(activity).resultCode)
        assertEquals(R.drawable.red_box, shadowOf(activity.boxes()[0].background).createdFromResId)
        assertEquals(activity.getString(R.string.error_app), activity.findViewById<TextView>(R.id.message_sent_view)!!.text)

        activity.enter(telegramCode)
        // configure allows 3 tries, so the third wrong code ends the screen.
        activity.enter(telegramCode)
        // Lets the finish that follows the third answer run.
        idleFor(250)
        assertTrue(activity.isFinishing)
        assertEquals(5, shadowOf(activity).resultCode)
    }

    @Test
    fun telegramCodeVerifies() {
        val activity = open("TELEGRAM")
        activity.enter(codeFromApp(server, "telegram", number))
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).resultCode)
    }

    @Test
    fun countsDownToTimesUpThenTimesOut() {
        val activity = open("TELEGRAM")
        val counter = activity.findViewById<TextView>(R.id.app_counter_textview)!!
        // The 60 s from setTotalProvidedTimeinSeconds, shown as minutes and seconds.
        assertEquals("1:00", counter.text)
        idleFor(60_000)
        assertEquals(activity.getString(R.string.times_up), counter.text)
        assertFalse(activity.isFinishing)

        // 600 s after opening, the screen has ended with result 4, as the other timeouts do.
        idleFor(540_000)
        assertTrue(activity.isFinishing)
        assertEquals(4, shadowOf(activity).resultCode)
    }

    @Test
    fun recreationKeepsOneSecondPerSecond() {
        val activity = start("TELEGRAM").recreate().get()
        idleFor(10_000)
        // 0:50 after 10 s means the shown time drops by one each second across the recreation.
        assertEquals("0:50", activity.findViewById<TextView>(R.id.app_counter_textview)!!.text)
    }
}
