package com.elvalio.numberverification.authentication

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elvalio.numberverification.R
import com.elvalio.numberverification.appverification.controller.TelegramController
import com.elvalio.numberverification.appverification.controller.VerificationControlStatus
import com.elvalio.numberverification.appverification.controller.WhatsAppController
import com.elvalio.numberverification.appverification.util.TelegramConstants
import com.elvalio.numberverification.appverification.util.WhatsAppConstants
import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController
import com.elvalio.numberverification.config.VerifiedByOptions
import com.elvalio.numberverification.constants.AuthenticationStatusCodes
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityAuthenticationAppBinding
import com.elvalio.numberverification.viberverificiation.ViberConstants
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthenticationAppActivity : AppCompatActivity() {

    private lateinit var binding : ActivityAuthenticationAppBinding
    private lateinit var phoneNumber: String
    private lateinit var appName: String

    private lateinit var otpBoxes: Array<EditText>
    private var errorMode = false
    private var failedAttempts = 0
    private lateinit var model: OTPViewModel

    private lateinit var executor: ExecutorService
    private var pd: ProgressDialog? = null
    private lateinit var timer: CountDownTimer
    /**
     * Stays "NULL" when APP_NAME matches none of the names below, and that text is shown.
     */
    private var otpSentString = "NULL"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        executor = Executors.newSingleThreadExecutor()

        binding = ActivityAuthenticationAppBinding.inflate(layoutInflater)
        setContentView(binding.root)
        model = ViewModelProvider(this).get(OTPViewModel::class.java)

        // A missing extra becomes the string "null" here, not a null reference.
        phoneNumber = intent?.getStringExtra("PHONE_NUMBER").toString()
        binding.resendThroughAppButton.text = getString(R.string.send_again)
        binding.resendThroughAppButton.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    when (appName) {
                        TelegramConstants.TAG -> InfoSupplier.getTelegramDeeplink()
                        ViberConstants.TAG -> InfoSupplier.getViberDeepLink()
                        else -> InfoSupplier.getWhatsappDeeplink()
                    }
                )
            )
            startActivity(intent)
        }

        appName = intent?.getStringExtra("APP_NAME").toString()

        if (appName == WhatsAppConstants.TAG){
            binding.authAppIcon.setImageResource(R.drawable.ic_whatsapp_icon)
            otpSentString = getString(R.string.otp_sent_to_whatsapp)
        }
        if (appName == ViberConstants.TAG){
            binding.authAppIcon.setImageResource(R.drawable.ic_viber_icon)
            otpSentString = getString(R.string.otp_sent_to_viber)
        }
        if(appName == TelegramConstants.TAG){
            binding.authAppIcon.setImageResource(R.drawable.ic_telegram_icon)
            otpSentString = getString(R.string.otp_sent_to_telegram)
        }
        binding.messageSentView.text = otpSentString

        otpBoxes = arrayOf(
            binding.otpApp0,
            binding.otpApp1,
            binding.otpApp2,
            binding.otpApp3,
            binding.otpApp4,
            binding.otpApp5,
        )
        timerTextViewUpdate()

        // The last box has no next box to move to, so the loop stops before index 5. Each watcher
        // gets its own box and the one after it.
        for (i in otpBoxes.indices) {
            if (i == 5) break
            otpBoxes[i].addTextChangedListener(GenericTextWatcherCurrent(otpBoxes[i], otpBoxes[i + 1]))
        }

        // Boxes 1 to 5 send key events back to the box before them; box 0 has nothing before it.
        binding.otpApp1.setOnKeyListener(GenericKeyEvent(binding.otpApp1, binding.otpApp0))
        binding.otpApp2.setOnKeyListener(GenericKeyEvent(binding.otpApp2, binding.otpApp1))
        binding.otpApp3.setOnKeyListener(GenericKeyEvent(binding.otpApp3, binding.otpApp2))
        binding.otpApp4.setOnKeyListener(GenericKeyEvent(binding.otpApp4, binding.otpApp3))
        binding.otpApp5.setOnKeyListener(GenericKeyEvent(binding.otpApp5, binding.otpApp4))

        startBackgroundTimeCounter(binding.root)
    }

    /**
     * Only one dialog exists at a time. A second call just changes its text, for example from
     * "Verifying OTP" to "Sending Config". The dialog is indeterminate and cannot be cancelled by
     * the user.
     */
    private fun showProgressDialog(message: String) {
        if (pd == null) {
            pd = ProgressDialog.show(this, null, message, true, false)
        } else{
            pd!!.setMessage(message)
        }
    }

    fun hideProgressDialog() {
        if (pd != null) {
            pd!!.cancel()
            pd = null
        }
    }

    override fun onDestroy() {
        timer.cancel()
        hideProgressDialog()
        super.onDestroy()
    }

    private fun startBackgroundTimeCounter(view: View) {
        // set counter, start counter, and function of counter
        var maxSeconds = 600
        var i = 0
        var intervalInMilli: Long = 250
        // This timer always runs for 600 s, whatever model.timeCounter holds. When it runs out,
        // onFinish closes the activity with result code 4.
        timer = object : CountDownTimer(maxSeconds * 1000L, intervalInMilli) {
            override fun onTick(millisUntilFinished: Long) {
                // Checked on every tick. After three failed verifications the activity closes with
                // result code 5.
                if (failedAttempts >= 3) {  // ========================================================== FAILED TOO MANY TIMES
                    setResult(AuthenticationStatusCodes.TOO_MANY_TRIES, Intent().putExtra(
                        "FAILURE",
                        "Too many tries"
                    ))
                    finish()
                }
                // Ticks come every 250 ms, so a second has passed on every fourth tick (1000 / 250
                // = 4); only then is the on-screen counter lowered by one.
                i++
                if (i % (1000 / intervalInMilli) == 0L) {   // 1 second has elapsed, update counter
                    // The counter lives in the ViewModel, so it survives a configuration change,
                    // while this timer is created anew in every onCreate.
                    model.timeCounter--
                    timerTextViewUpdate()

                    if (model.timeCounter <= 0) { // 0 seconds or below !!!
                        binding.appCounterTextview.text = getString(R.string.times_up)
                        binding.appCounterTextview.setTextColor(Color.RED)
                    }
                }
                var allBoxesAreFilled = true
                for (otpBox in otpBoxes) {
                    if (otpBox.text.isEmpty()) {
                        allBoxesAreFilled = false
                        break
                    }
                }
                // Once all six boxes hold a character, the code is read, and the boxes are cleared
                // before verifying so the next tick does not submit the same code again.
                if (allBoxesAreFilled) {
                    val otpCode = buildOTPCode()
                    Toast.makeText(view.context, "Checking OTP", Toast.LENGTH_SHORT)
                        .show()
                    clearEditText()
                    verifyOTPCodeViaApp(otpCode)
                }
                var allBoxesAreEmpty = true
                for (otpBox in otpBoxes) {
                    if (otpBox.text.isNotEmpty()) {
                        allBoxesAreEmpty = false
                        break
                    }
                }
                // Typing into any box takes the boxes out of the red error look.
                if (!allBoxesAreEmpty) {
                    deActivateErrorMode()
                }
            }
            override fun onFinish() {
                setResult(AuthenticationStatusCodes.TIME_OUT)
                finish()
            }
        }
        timer.start()
    }

    private fun timerTextViewUpdate() {
        var seconds = model.timeCounter % 60
        val minutes = model.timeCounter / 60
        var textUpdate = "$minutes:$seconds"
        // Kotlin's % keeps the sign of the left operand, so a negative counter gives negative
        // seconds. For 125 the text is "2:05". At zero or below, the tick handler then replaces
        // the text with times_up.
        if (seconds < 0) seconds = -seconds
        if (seconds in 0..9) textUpdate = "$minutes:0$seconds"
        binding.appCounterTextview.text = textUpdate
    }

    private fun activateErrorMode() {
        errorMode = true
        for (otpBox in otpBoxes) {
            otpBox.setBackgroundResource(R.drawable.red_box)
        }
        binding.messageSentView.text = resources.getString(R.string.error_app)
        binding.messageSentView.setTextColor(Color.RED)
        clearEditText()
    }

    private fun deActivateErrorMode() {
        errorMode = false
        for (otpBox in otpBoxes) {
            otpBox.setBackgroundResource(R.drawable.black_box)
        }
    }


    private fun buildOTPCode(): String {
        var otpCode = ""
        for (otpBox in otpBoxes) {
            otpCode += otpBox.text
        }
        return otpCode
    }

    private fun clearEditText() {
        for (otpBox in otpBoxes) {
            // The entered digit is kept as the hint, so the submitted code stays visible after the
            // box is emptied.
            otpBox.hint = otpBox.text
            otpBox.setText(null)
        }
        otpBoxes[0].requestFocus()
    }


    private fun verifyOTPCodeViaApp(otpCode: String){

        if(appName == WhatsAppConstants.TAG){
            showProgressDialog("Verifying OTP")
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Drops the first character. An empty number makes substring throw, and the
                    // catch below only logs it.
                    val phoneNumberWithoutPlus = phoneNumber.substring(1, phoneNumber.length)
                    WhatsAppController.sendNumberOtpAndVerify(phoneNumberWithoutPlus,otpCode) { isVerified: Boolean ->
                        VerificationControlStatus.setVerified(isVerified)
                        // The callback is not assumed to run on the main thread, so the dialog and
                        // views are changed through runOnUiThread.
                        runOnUiThread {
                            hideProgressDialog()
                            if (VerificationControlStatus.isIsVerified()) {
                                setResult(AuthenticationStatusCodes.VERIFIED)
                                // sendMobileConfigFromHere finishes the activity on every path, so
                                // it closes after a successful verification.
                                sendMobileConfigFromHere(
                                    MobileConfig(phoneNumberWithoutPlus, InfoSupplier.getDialerInfo(phoneNumberWithoutPlus), VerifiedByOptions.WHATSAPP_STR))
                            }
                            else {
                                setResult(AuthenticationStatusCodes.FAILED)
                                errorMode = true
                                // activateErrorMode sets errorMode too and also clears the boxes.
                                failedAttempts += 1
                                activateErrorMode()
                            }
                        }

                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    Log.d(WhatsAppConstants.TAG, e.stackTrace.toString())
                }
            }
        }
        else if(appName == TelegramConstants.TAG){
            showProgressDialog("Verifying OTP")
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val phoneNumberWithoutPlus = phoneNumber.substring(1, phoneNumber.length)
                    TelegramController.sendNumberOtpAndVerify(phoneNumberWithoutPlus,otpCode) { isVerified: Boolean ->
                        VerificationControlStatus.setVerified(isVerified)
                        runOnUiThread {
                            hideProgressDialog()
                            if (VerificationControlStatus.isIsVerified()) {
                                setResult(AuthenticationStatusCodes.VERIFIED)
                                sendMobileConfigFromHere(
                                    MobileConfig(phoneNumberWithoutPlus, InfoSupplier.getDialerInfo(phoneNumberWithoutPlus), VerifiedByOptions.TELEGRAM_STR))
                            }
                            else {
                                setResult(AuthenticationStatusCodes.FAILED)
                                errorMode = true
                                failedAttempts += 1
                                activateErrorMode()
                            }
                        }

                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    Log.d(TelegramConstants.TAG, e.stackTrace.toString())
                }
            }
        }

    }

    private fun sendMobileConfigFromHere(mobileConfig: MobileConfig){
        // When sending is turned off, the activity closes right away with the result already set.
        if(InfoSupplier.sendMobileConfigAfterVerificationAPP) {
            showProgressDialog("Sending Config")
            lifecycleScope.launch(Dispatchers.IO) {

                MobileConfigController.sendMobileConfig(mobileConfig){ isSuccess ->
                    if(isSuccess){
                        runOnUiThread {
                            hideProgressDialog()
                            Toast.makeText(applicationContext, "Sending Done", Toast.LENGTH_SHORT)
                                .show()
                            finish()
                        }
                    } else{
                        // one retry; the activity closes whatever its result
                        MobileConfigController.sendMobileConfig(mobileConfig) {
                            runOnUiThread {
                                hideProgressDialog()
                                Toast.makeText(applicationContext, "Sending Done", Toast.LENGTH_SHORT)
                                    .show()
                                finish()
                            }
                        }
                    }
                }
            }
        }
        else{
            runOnUiThread {
                hideProgressDialog()
                finish()
            }
        }
    }
}
