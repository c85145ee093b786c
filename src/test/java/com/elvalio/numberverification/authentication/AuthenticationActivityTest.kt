/*
 * Drives AuthenticationActivity under Robolectric against the local server. The first test reads
 * the code from the Firebase log, types it into the six boxes and expects result 1 together with
 * the stored config. The second test recreates the screen partway through and checks that the 300
 * s background limit from configure is counted from the first creation.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.elvalio.numberverification.R
import com.elvalio.numberverification.configure
import com.elvalio.numberverification.idleFor
import com.elvalio.numberverification.idleUntil
import com.elvalio.numberverification.lastSms
import com.elvalio.numberverification.startServer
import com.elvalio.numberverification.type
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest {
    /**
     * setup() takes the activity through create, start and resume; the number carries its '+', and
     * the country code does not.
     */
    private fun start() =
        Robolectric.buildActivity(AuthenticationActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), AuthenticationActivity::class.java)
                .putExtra("PHONE_NUMBER", "+8801712345678").putExtra("COUNTRY_CODE", "880")).setup()

    @Test
    fun firebaseCodeVerifiesAfterTheConfigIsSent() {
        configure()
        val server = startServer()
        val activity = start().get()
        // Runs the tasks that are due now on the paused main looper before the code is read from
        // the log.
        idleFor(0)

        val boxes = listOf(R.id.otp_0, R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5)
            .map { activity.findViewById<EditText>(it)!! }
        // lastSms keeps the last six characters of the log message, and type puts one digit in
        // each box.
        type(lastSms(PhoneAuthProvider.TAG), *boxes.toTypedArray())
        idleFor(500)
        // Sign-in and the config post answer from other threads, so a fixed idle time is not
        // enough.
        idleUntil { activity.isFinishing }

        assertEquals(1, shadowOf(activity).resultCode)
        // The config is the user name, the number without its '+' and the dialer info set by
        // configure.
        assertEquals(mapOf("number" to "8801712345678", "config" to "user1,8801712345678,dialer1", "verifiedby" to "SMS"),
            server.configs["8801712345678"])
        server.stop()
    }

    @Test
    fun recreationResumesTheBackgroundLimit() {
        configure()
        val controller = start()
        idleFor(10_000)
        val activity = controller.recreate().get()

        // 10 s before plus 285 s after the recreation makes 295 s, which is under the 300 s limit.
        idleFor(285_000)
        assertFalse(activity.isFinishing)
        // 301 s in total passes the limit, so a timer that restarted at recreation would not have
        // fired yet.
        idleFor(6_000)
        assertTrue(activity.isFinishing)
        assertEquals(4, shadowOf(activity).resultCode)
    }
}
