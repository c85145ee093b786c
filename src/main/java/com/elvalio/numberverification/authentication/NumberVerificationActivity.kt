/*
 * Collects a phone number with a country picker, checks it with libphonenumber, and hands it to an
 * SMS or choice activity for verification. It then returns that activity's result code to its own
 * caller, along with the number. Tapping verify builds the full number and validates it. A valid
 * number shows a snackbar and proceeds; an invalid one asks whether to continue anyway.
 * phoneNumberAll is set on each tap, saved with instance state, and read when the result comes
 * back.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.elvalio.numberverification.R
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityNumberVerificationBinding

class NumberVerificationActivity : AppCompatActivity() {
    private lateinit var binding: ActivityNumberVerificationBinding
    private lateinit var auth: FirebaseAuth
    /**
     * Full number sent onward and returned; "INVALID" remains until the first verify tap.
     */
    var phoneNumberAll = "INVALID"
    private lateinit var codeSentIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Restoring it lets the result callback return the entered number after the activity is
        // recreated.
        phoneNumberAll = savedInstanceState?.getString("PHONE_NUMBER") ?: phoneNumberAll

        binding = ActivityNumberVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Consume clicks on the background
        binding.root.setOnClickListener {

        }

        binding.countryCodePick.setAutoDetectedCountry(true)
        binding.phoneNumberEdittext.requestFocus()

        binding.appIcon.setImageResource(InfoSupplier.getAppIcon())

        binding.verifyButton.setOnClickListener {

            // Whitespace is stripped from the typed part, so code 91 and "98765 43210" give
            // "+919876543210".
            phoneNumberAll = "+" + binding.countryCodePick.selectedCountryCode + binding.phoneNumberEdittext.text.toString()
                .replace("\\s".toRegex(), "")
            // The check only decides whether to prompt; the same phoneNumberAll is verified
            // whether the number passes or the user continues anyway.
            if (validatePhoneNumber(
                    binding.phoneNumberEdittext.text.toString()
                        .replace("\\s".toRegex(), ""),
                    binding.countryCodePick.selectedCountryCode.toString()
                )
            ) {


                Snackbar.make(
                    binding.root,
                    "Phone Number " + phoneNumberAll + " is Correct",
                    Snackbar.LENGTH_SHORT
                ).show()
                verify(phoneNumberAll)
            } else {

                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.invalid_number))
                    .setPositiveButton(R.string.continue_anyway) { d, _ ->
                        verify(phoneNumberAll)
                        d.dismiss()
                    }.setNegativeButton(R.string.cancel) { d, _ ->
                        d.dismiss()
                        binding.phoneNumberEdittext.requestFocus()
                    }.create().show()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("PHONE_NUMBER", phoneNumberAll)
    }

    private fun validatePhoneNumber(phoneNumber: String, countryCode: String): Boolean {

        var response = false
        try {
            // The length is of the whitespace-stripped local part, so anything outside 6 to 22
            // characters is rejected before parsing.
            if (phoneNumber.length > 22 || phoneNumber.length < 6) {
                return false
            }

            val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
            // The calling code is mapped to a region, such as 44 to "GB", so parse reads the
            // national number. A non-numeric code or parse failure throws and leaves response
            // false.
            val regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode))
            val num: Phonenumber.PhoneNumber = phoneUtil.parse(
                phoneNumber,
                regionCode
            )
            response = phoneUtil.isValidNumber(num)
        } catch (_: Exception) {
        }
        return response
    }


    private fun verify(phoneNumberAll: String) {
        auth =
            Firebase.auth

        // SMS takes precedence; the choice screen is used only when SMS is off, and with neither,
        // nothing is launched.
        if (InfoSupplier.isVerificationThroughSMSAllowed()) {
            codeSentIntent = Intent(this, AuthenticationSMSActivity::class.java)
            codeSentIntent.putExtra("PHONE_NUMBER", phoneNumberAll)
            codeSentIntent.putExtra("COUNTRY_CODE", binding.countryCodePick.selectedCountryCode.toString())

            resultVerification.launch(codeSentIntent)
        } else {
            if (InfoSupplier.isVerificationThroughAppAllowed()) {
                codeSentIntent = Intent(this, ChoiceActivity::class.java)
                codeSentIntent.putExtra("PHONE_NUMBER", phoneNumberAll)
                codeSentIntent.putExtra("COUNTRY_CODE", binding.countryCodePick.selectedCountryCode.toString())

                resultVerification.launch(codeSentIntent)
            } else {
                Toast.makeText(
                    applicationContext,
                    "Failed To verify. No Methods Provided",
                    Toast.LENGTH_LONG
                ).show()
            }
        }


    }

    /**
     * Registered as a property initializer so it exists before the activity starts. Any result
     * code, including cancellation, is forwarded before finishing.
     */
    private val resultVerification =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            setResult(result.resultCode, Intent().putExtra("PHONE_NUMBER", phoneNumberAll))
            finish()
        }


}
