/*
 * Drives AuthenticationSMSActivity under Robolectric. Without the Play Services mock, codes are
 * read from the Huawei log; the last test mocks Play Services to take the Firebase path. The tests
 * cover focus moves between the boxes, a right code (result 1, plus the config when the flag is
 * on), and wrong codes that turn the boxes red and, once tries run out, offer ChoiceActivity and
 * pass on its result. They also cover the countdown and the resend it unlocks, timers across a
 * recreation, cancel, timeout and a missing code, and the fallback from Firebase to Huawei.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.elvalio.numberverification.R
import com.elvalio.numberverification.configure
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.idleFor
import com.elvalio.numberverification.idleUntil
import com.elvalio.numberverification.lastSms
import com.elvalio.numberverification.smsCount
import com.elvalio.numberverification.startServer
import com.elvalio.numberverification.type
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.auth.PhoneAuthProvider
import com.huawei.agconnect.auth.AGConnectAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AuthenticationSMSActivityTest {
    @Before
    fun setUp() = configure()

    private fun start(number: String = "+8801712345678", countryCode: String = "880") =
        Robolectric.buildActivity(AuthenticationSMSActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), AuthenticationSMSActivity::class.java)
                .putExtra("PHONE_NUMBER", number).putExtra("COUNTRY_CODE", countryCode)).setup()

    private fun open(number: String = "+8801712345678", countryCode: String = "880"): AuthenticationSMSActivity {
        val activity = start(number, countryCode).get()
        // Runs the tasks that are due now on the main looper, such as the first code request,
        // before the test reads the log.
        idleFor(0)
        return activity
    }

    private fun AuthenticationSMSActivity.boxes() =
        listOf(R.id.otp_0, R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5).map { findViewById<EditText>(it)!! }

    /** Types the code into the six boxes and lets the screen's poll submit it. */
    private fun AuthenticationSMSActivity.enter(code: String) {
        type(code, *boxes().toTypedArray())
        idleFor(500)
    }

    @Test
    fun huaweiCodeVerifiesAndSendsTheConfig() {
        val server = startServer()
        InfoSupplier.sendMobileConfigAfterVerificationSMS = true
        val activity = open()
        val boxes = activity.boxes()
        assertEquals(View.VISIBLE, boxes[0].visibility)

        // Types only the first digit, which is enough to move focus on.
        type(lastSms(AGConnectAuth.TAG).take(1), boxes[0])
        assertTrue("focus moves on by itself", boxes[1].hasFocus())
        // Delete on an empty box moves back and also clears the previous box.
        boxes[1].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue("delete on an empty box goes back", boxes[0].hasFocus() && boxes[0].text.isEmpty())

        activity.enter(lastSms(AGConnectAuth.TAG))
        idleUntil { activity.isFinishing }
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals(mapOf("number" to "8801712345678", "config" to "user1,8801712345678,dialer1", "verifiedby" to "SMS"),
            server.configs["8801712345678"])
        server.stop()
    }

    @Test
    fun wrongCodesTurnTheBoxesRedThenOfferAnotherMethod() {
        // With two tries, the second wrong code uses them up.
        InfoSupplier.setTotalNumberOfTries(2)
        val activity = open()
        // Adds one and wraps to six digits, so the code always differs from the real one: "123456"
        // becomes "123457", and "999999" becomes "000000".
        val wrong = ((lastSms(AGConnectAuth.TAG).toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        activity.enter(wrong)
        idleFor(0)
        assertEquals(R.drawable.red_box, shadowOf(activity.boxes()[0].background).createdFromResId)
        assertEquals(activity.getString(R.string.error_otp), activity.findViewById<android.widget.TextView>(R.id.direction_text)!!.text)
        // One wrong code out of two tries does not yet bring up the dialog.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)

        activity.enter(wrong)
        idleFor(0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(0)
        // ChoiceActivity is started for a result and gets the number with its '+'.
        val choice = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ChoiceActivity::class.java.name, choice.component!!.className)
        assertEquals("+8801712345678", choice.getStringExtra("PHONE_NUMBER"))

        // The result 1 from ChoiceActivity is passed on as this screen's own result.
        shadowOf(activity).receiveResult(choice, 1, null)
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).resultCode)
    }

    @Test
    fun countdownEndsInAResendWhoseCodeVerifies() {
        val activity = open()
        val resend = activity.findViewById<View>(R.id.resend_button_replacement)!!
        assertEquals(View.GONE, resend.visibility)
        // 61 s is past the 60 s given by configure, which reveals the resend button.
        idleFor(61_000)
        assertEquals(View.VISIBLE, resend.visibility)

        val sent = smsCount(AGConnectAuth.TAG)
        resend.performClick()
        idleFor(0)
        // Exactly one more log line under the tag means exactly one new code went out.
        assertEquals(sent + 1, smsCount(AGConnectAuth.TAG))
        // Only the new code is typed, so the check passes against the resent code.
        activity.enter(lastSms(AGConnectAuth.TAG))
        idleUntil { activity.isFinishing }
        assertEquals(1, shadowOf(activity).resultCode)
    }

    @Test
    fun recreationResumesTheCountdownsAndStopsTheOldTimers() {
        val controller = start()
        idleFor(10_000)
        val old = controller.get().findViewById<android.widget.TextView>(R.id.countdown)!!
        val shown = old.text.toString()
        val activity = controller.recreate().get()
        idleFor(5_000)
        // A text that did not change over 5 s shows that the old screen's countdown stopped.
        assertEquals("the old screen's timers stop", shown, old.text.toString())

        // 10 + 5 + 280 = 295 s, which is under the 300 s background limit.
        idleFor(280_000)
        assertFalse("the 300 s limit goes on from 10 s, it does not start again", activity.isFinishing)
        // 301 s passes the limit, so the limit resumed from the first creation.
        idleFor(6_000)
        assertTrue(activity.isFinishing)
        assertEquals(4, shadowOf(activity).resultCode)
    }

    @Test
    fun endsWithCancelledTimedOutOrFailed() {
        val cancelled = open()
        cancelled.findViewById<View>(R.id.cancel_button)!!.performClick()
        // The cancel result is set at once, with no idling.
        assertEquals(3, shadowOf(cancelled).resultCode)

        val idle = open()
        // 301 s is past the 300 s background limit from configure.
        idleFor(301_000)
        assertTrue(idle.isFinishing)
        assertEquals(4, shadowOf(idle).resultCode)

        // With no wait allowed before the code is sent, the screen fails while it opens.
        InfoSupplier.setMaxWaitBeforeCodeSent(0)
        val noCode = open()
        assertTrue(noCode.isFinishing)
        assertEquals(2, shadowOf(noCode).resultCode)
    }

    @Test
    fun withPlayServicesFirebaseSendsAndFallsBackToHuaweiOnce() {
        // use closes the static mock at the end of the block, so later tests see the real
        // getInstance.
        Mockito.mockStatic(GoogleApiAvailability::class.java).use { playServices ->
            val availability = Mockito.mock(GoogleApiAvailability::class.java)
            // Reporting Play Services as available for any context makes the screen send through
            // Firebase.
            Mockito.`when`(availability.isGooglePlayServicesAvailable(any())).thenReturn(ConnectionResult.SUCCESS)
            playServices.`when`<GoogleApiAvailability> { GoogleApiAvailability.getInstance() }.thenReturn(availability)

            val firebase = open()
            // The Firebase log line carries the full number with its '+'.
            assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag(PhoneAuthProvider.TAG).last().msg.contains("+8801712345678"))
            firebase.enter(lastSms(PhoneAuthProvider.TAG))
            idleUntil { firebase.isFinishing }
            assertEquals(1, shadowOf(firebase).resultCode)

            // 17 digits is no E.164 number: Firebase refuses it and Huawei sends the code
            val huaweiSent = smsCount(AGConnectAuth.TAG)
            val fallback = open("+12025550123456789", "1")
            // Exactly one Huawei code goes out for the fallback.
            assertEquals(huaweiSent + 1, smsCount(AGConnectAuth.TAG))
            fallback.enter(lastSms(AGConnectAuth.TAG))
            idleUntil { fallback.isFinishing }
            assertEquals(1, shadowOf(fallback).resultCode)
        }
    }
}
