/*
 * Drives ChoiceActivity with WhatsApp as the only configured method. With the app installed, a tap
 * starts the code screen and the deep link, and the code screen's result becomes ChoiceActivity's
 * own. Without the app, a tap opens the store page and the choice stays on screen. A missing
 * number ends the screen at once with result 2.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.elvalio.numberverification.R
import com.elvalio.numberverification.configure
import com.elvalio.numberverification.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChoiceActivityTest {
    @Before
    fun setUp() = configure("WHATSAPP")

    private fun open(number: String? = "+8801712345678"): ChoiceActivity {
        // A null number is put in as a null extra, and getStringExtra then returns null.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ChoiceActivity::class.java)
            .putExtra("PHONE_NUMBER", number).putExtra("COUNTRY_CODE", "880")
        return Robolectric.buildActivity(ChoiceActivity::class.java, intent).setup().get()
    }

    @Test
    fun installedWhatsAppOpensTheCodeScreenAndTheDeepLinkAndRelaysItsResult() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Makes the package manager report the app as installed, which decides between the deep
        // link and the store.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val activity = open()
        activity.findViewById<View>(R.id.whatsapp)!!.performClick()
        idleFor(0)

        // the deep link opens over the code screen: the latest started comes first
        val deepLink = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse("https://wa.me/8801000000000?text=VERIFY"), deepLink.data)
        val codeScreen = shadowOf(activity).nextStartedActivity
        assertEquals(AuthenticationAppActivity::class.java.name, codeScreen.component!!.className)
        assertEquals("WHATSAPP", codeScreen.getStringExtra("APP_NAME"))
        assertEquals("+8801712345678", codeScreen.getStringExtra("PHONE_NUMBER"))

        // Result 5 from the code screen is passed on unchanged.
        shadowOf(activity).receiveResult(codeScreen, 5, null)
        assertTrue(activity.isFinishing)
        assertEquals(5, shadowOf(activity).resultCode)
    }

    @Test
    fun listsOnlyTheConfiguredMethodsAndSendsToTheStoreWithoutTheApp() {
        val activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.whatsapp)!!.visibility)
        for (id in listOf(R.id.telegram, R.id.viber, R.id.call, R.id.sms)) {
            assertEquals(View.GONE, activity.findViewById<View>(id)!!.visibility)
        }

        activity.findViewById<View>(R.id.whatsapp)!!.performClick()
        // Without the app installed, the tap opens the store page for its package.
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(activity).nextStartedActivity.data)
        // The option is still offered after the trip to the store.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.whatsapp)!!.visibility)
    }

    @Test
    fun missingNumberFails() {
        val activity = open(null)
        assertTrue(activity.isFinishing)
        assertEquals(2, shadowOf(activity).resultCode)
    }
}
