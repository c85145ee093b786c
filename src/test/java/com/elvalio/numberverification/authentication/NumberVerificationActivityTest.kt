/*
 * Drives NumberVerificationActivity under Robolectric: each test builds a fresh activity, types a
 * number, clicks verify and idles, then checks which activity was started, with which extras, and
 * how the activity ends once a child result comes back. The helpers keep that order: setup before
 * looking up views, and idle after the click and before any assertion.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.elvalio.numberverification.R
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.configure
import com.elvalio.numberverification.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NumberVerificationActivityTest {
    @Before
    fun setUp() = configure()

    /**
     * Returns only the activity; the recreation test calls enterOn instead because it needs the
     * controller.
     */
    private fun enter(number: String) = enterOn(number).get()

    private fun enterOn(number: String): ActivityController<NumberVerificationActivity> {
        // setup() takes the activity through create, start and resume, so the views exist before
        // findViewById; the !! fails the test at once if an id is missing.
        val controller = Robolectric.buildActivity(NumberVerificationActivity::class.java).setup()
        controller.get().findViewById<android.widget.EditText>(R.id.phone_number_edittext)!!.setText(number)
        controller.get().findViewById<android.view.View>(R.id.verify_button)!!.performClick()
        idleFor(0)
        return controller
    }

    @Test
    fun validNumberStartsSmsScreenAndRelaysItsResult() {
        // The spaced input is expected to reach the SMS screen as "+12015550123" with country code
        // "1", so spaces are dropped and "+1" is put in front.
        val activity = enter("201 555 0123")

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AuthenticationSMSActivity::class.java.name, started.component!!.className)
        assertEquals("+12015550123", started.getStringExtra("PHONE_NUMBER"))
        assertEquals("1", started.getStringExtra("COUNTRY_CODE"))

        // Sends result code 1 for the started intent; the activity must then finish with that same
        // code and pass the number back.
        shadowOf(activity).receiveResult(started, 1, null)
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals("+12015550123", shadowOf(activity).resultIntent.getStringExtra("PHONE_NUMBER"))
    }

    @Test
    fun recreatedWhileTheChildIsOpenStillRelaysTheNumber() {
        val controller = enterOn("2015550123")
        // The request code is read before recreate, because the new instance has no record of the
        // child it started.
        val requestCode = shadowOf(controller.get()).nextStartedActivityForResult.requestCode

        val activity = controller.recreate().get()
        // The result goes straight to the new instance, so the number must survive recreation to
        // be relayed.
        shadowOf(activity).callOnActivityResult(requestCode, 1, null)
        idleFor(0)
        assertTrue(activity.isFinishing)
        assertEquals("+12015550123", shadowOf(activity).resultIntent.getStringExtra("PHONE_NUMBER"))
    }

    @Test
    fun invalidNumberAsksToContinueAnyway() {
        // "12345" starts nothing at once; accepting the dialog then sends "+1" followed by
        // "12345", which gives "+112345".
        val activity = enter("12345")
        assertNull(shadowOf(activity).nextStartedActivity)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(0)
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("+112345", started.getStringExtra("PHONE_NUMBER"))
    }

    @Test
    fun appMethodsOnlyOpenTheChoiceAndNoMethodShowsAToast() {
        // After configure("TELEGRAM"), verify opens ChoiceActivity rather than the SMS screen.
        configure("TELEGRAM")
        val activity = enter("2015550123")
        assertEquals(ChoiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        configure()
        // With an empty method list, nothing starts and the toast text must match exactly.
        InfoSupplier.setVerificationMethods(arrayListOf())
        val stays = enter("2015550123")
        assertNull(shadowOf(stays).nextStartedActivity)
        assertEquals("Failed To verify. No Methods Provided", ShadowToast.getTextOfLatestToast())
    }
}
