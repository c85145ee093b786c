/*
 * Lets the user pick how a phone number is verified, showing only the messenger and call buttons
 * whose options appear in InfoSupplier's configured verification methods. Picking a messenger
 * launches AuthenticationAppActivity for a result, then opens that messenger's deep link and hides
 * this screen. If the messenger is not installed, its store page opens instead. Whatever result
 * code the child verification activity returns is passed straight back to this activity's caller,
 * and this activity then finishes.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.elvalio.numberverification.R
import com.elvalio.numberverification.appverification.util.TelegramConstants
import com.elvalio.numberverification.appverification.util.WhatsAppConstants
import com.elvalio.numberverification.config.VerifiedByOptions
import com.elvalio.numberverification.constants.AuthenticationStatusCodes
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityChoiceBinding
import com.elvalio.numberverification.viberverificiation.ViberConstants

class ChoiceActivity : AppCompatActivity() {

    private lateinit var binding: ActivityChoiceBinding

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires; the callback forwards only the child's resultCode, so any
     * returned data Intent is not passed on.
     */
    private val resultVerification =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            setResult(it.resultCode)
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChoiceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val phoneNumber = intent.extras?.getString("PHONE_NUMBER")
        val countryCode = intent.extras?.getString("COUNTRY_CODE")

        // Both extras are required: a missing bundle, a missing key or a blank string all set
        // FAILED and the failedPhoneNumber error message.
        if (phoneNumber.isNullOrBlank() || countryCode.isNullOrBlank()) {
            setResult(AuthenticationStatusCodes.FAILED)
            InfoSupplier.setErrorMessage(getString(R.string.failedPhoneNumber))
            finish()
        }

        // Each option is hidden unless its string is in the configured list; for example, a list
        // holding only TELEGRAM_STR leaves just the telegram button visible, since SMS is hidden
        // below as well.
        if (!InfoSupplier.getVerificationMethods().contains(VerifiedByOptions.WHATSAPP_STR)) {
            binding.whatsapp.visibility = View.GONE
        }

        if (!InfoSupplier.getVerificationMethods().contains(VerifiedByOptions.TELEGRAM_STR)) {
            binding.telegram.visibility = View.GONE
        }

        if (!InfoSupplier.getVerificationMethods().contains(VerifiedByOptions.VIBER_STR)) {
            binding.viber.visibility = View.GONE
        }

        if (!InfoSupplier.getVerificationMethods().contains(VerifiedByOptions.CALL_STR)) {
            binding.call.visibility = View.GONE
        }

        // The SMS option is always hidden
        binding.sms.visibility = View.GONE

        // Only this route passes COUNTRY_CODE; the messenger routes send PHONE_NUMBER plus
        // APP_NAME instead.
        binding.sms.setOnClickListener {
            val activityIntent = Intent(this, AuthenticationSMSActivity::class.java).putExtra(
                "PHONE_NUMBER", phoneNumber
            )
            activityIntent.putExtra("COUNTRY_CODE", countryCode)

            resultVerification.launch(activityIntent)
        }

        binding.whatsapp.setOnClickListener {
            val whatsapp = "com.whatsapp"
            try {
                // getPackageInfo throws when the package is not installed, which sends control to
                // the catch block before any activity is launched.
                packageManager.getPackageInfo(whatsapp, PackageManager.GET_ACTIVITIES)
                val appVerificationActivityIntent =
                    Intent(this, AuthenticationAppActivity::class.java).putExtra(
                        "PHONE_NUMBER", phoneNumber
                    )
                appVerificationActivityIntent.putExtra(
                    "APP_NAME", WhatsAppConstants.TAG
                )

                // The verification screen is launched first and the deep link second, so the
                // messenger opens on top of it.
                resultVerification.launch(appVerificationActivityIntent)

                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            InfoSupplier.getWhatsappDeeplink()
                        )
                    )
                )
            } catch (e: Exception) {
                // Unlike the Viber and Telegram handlers, this path shows a toast and returns
                // early, so the choice screen stays visible while the store opens.
                Toast.makeText(applicationContext, "Whatsapp Not Installed", Toast.LENGTH_SHORT)
                    .show()
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.whatsapp")
                    )
                )
                return@setOnClickListener
            }
            // The screen is hidden rather than finished, so this activity stays alive to receive
            // the verification result and forward it.
            binding.root.visibility = View.GONE
        }

        binding.call.setOnClickListener {

        }

        // Same flow as WhatsApp with Viber's package, deep link and tag, except that the catch
        // block neither shows a toast nor returns, so the layout is hidden after the store opens
        // too.
        binding.viber.setOnClickListener {
            val viber = "com.viber.voip"
            try {
                packageManager.getPackageInfo(viber, PackageManager.GET_ACTIVITIES)
                val appVerificationActivityIntent =
                    Intent(this, AuthenticationAppActivity::class.java).putExtra(
                        "PHONE_NUMBER", phoneNumber
                    )
                appVerificationActivityIntent.putExtra(
                    "APP_NAME", ViberConstants.TAG
                )

                resultVerification.launch(appVerificationActivityIntent)

                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            InfoSupplier.getViberDeepLink()
                        )
                    )
                )
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.viber.voip")
                    )
                )
            }
            binding.root.visibility = View.GONE
        }

        // Same flow for Telegram; as with Viber, the layout is hidden whether or not the app was
        // found.
        binding.telegram.setOnClickListener {
            val telegramMessenger = "org.telegram.messenger"
            try {
                packageManager.getPackageInfo(telegramMessenger, PackageManager.GET_ACTIVITIES)
                val appVerificationActivityIntent =
                    Intent(this, AuthenticationAppActivity::class.java).putExtra(
                        "PHONE_NUMBER", phoneNumber
                    )
                appVerificationActivityIntent.putExtra(
                    "APP_NAME", TelegramConstants.TAG
                )

                resultVerification.launch(appVerificationActivityIntent)

                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            InfoSupplier.getTelegramDeeplink()
                        )
                    )
                )
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=org.telegram.messenger")
                    )
                )
            }
            binding.root.visibility = View.GONE
        }
    }
}
