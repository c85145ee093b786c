/*
 * Verifies a phone number with a one-time SMS code. onCreate reads the number and country code
 * from the intent and picks the Firebase or the Huawei provider depending on Google Play services.
 * When the view model is in its progress state, onCreate requests a code. Provider callbacks
 * switch the screen from a progress dialog to six input boxes. A half-second background timer
 * submits the code once every box is filled. A Firebase failure falls back to Huawei, and a Huawei
 * failure leads to a dialog that opens ChoiceActivity and forwards its result. Counters survive
 * recreation through OTPViewModel, written in onPause and read in onCreate. Every CountDownTimer
 * is kept in timers and cancelled in onDestroy.
 */
package com.elvalio.numberverification.authentication

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.Toast
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.elvalio.itelmobiledialer.provider.OnOTPVerificationStatus
import com.elvalio.itelmobiledialer.provider.OnVerificationStateChanged
import com.elvalio.itelmobiledialer.provider.Result
import com.elvalio.itelmobiledialer.provider.SignupProvider
import com.elvalio.itelmobiledialer.provider.SignupProviderFactory
import com.elvalio.itelmobiledialer.provider.SignupProviderFactory.ProviderTypes
import com.elvalio.itelmobiledialer.provider.UserIDToken
import com.elvalio.numberverification.R
import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController
import com.elvalio.numberverification.config.VerifiedByOptions
import com.elvalio.numberverification.constants.AuthenticationStatusCodes
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityAuthenticationBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Results are codes from AuthenticationStatusCodes (FAILED, CANCELLED, VERIFIED, TIME_OUT) or the
 * code forwarded from ChoiceActivity. Several paths call setResult before finishing, so the last
 * call made before finish() decides what the caller receives.
 */
class AuthenticationSMSActivity : AppCompatActivity() {
    /***
     * The activity first initiates the authentication with @provider using function @sendInitialOtpAndVerify
     * Resources are accessed using ViewBinding inflated by @binding
     * Information for diplaying purposes are supplied by @InfoSupplier
     * Phone number and CountryCode of that number are passed in through the intent extras
     * @setResult sets the result of the activity
     *
     * 1st --SENT_SUCCESS
     * 2nd --SENT_FAILED
     * 3rd --CANCELED BY USER
     * 4th --BACKGROUND TIME OUT FINISHED
     */

    private lateinit var provider: SignupProvider
    /**
     * Only one progress dialog exists at a time; showProgressDialog and hideProgressDialog are the
     * only places that create or drop it.
     */
    private var pd: ProgressDialog? = null
    /** Forwards the result of ChoiceActivity as the result of this activity and finishes it
     * result 1 - SENT_SUCCESS
     * result 2 - SENT_FAILED
     * result 3 - CANCELED BY USER
     * result 4 - BACKGROUND TIME OUT FINISHED
     */
    private val resultVerification = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        setResult(result.resultCode)
        // Whatever code ChoiceActivity returns is passed on unchanged. If ChoiceActivity finishes
        // without setting one, Android reports RESULT_CANCELED.
        finish()
    }
    //Countdown variables
    private var counter = InfoSupplier.getBackGroundTime()
    /**
     * Both counters are in seconds and are replaced in onCreate by the values kept in
     * OTPViewModel. counter drives the visible countdown; backgroundCounter is the time left
     * before the whole screen ends with TIME_OUT.
     */
    private var backgroundCounter = InfoSupplier.getBackGroundTime()
    /**
     * Set by onCodeSent and by launchChoiceActivity, and read by every code-sent watchdog; while
     * it is true, a finishing watchdog leaves the screen open.
     */
    private var codeSentAlready = false
    //Part of error handling
    private var triesLeft = InfoSupplier.getTotalNumberOfTries()
    //OTP Input boxes
    private lateinit var otpBoxes: Array<EditText>
    private var resentOnce = false
    //Inflate UI Resources
    private lateinit var binding: ActivityAuthenticationBinding
    //ViewModels
    private lateinit var model: OTPViewModel
    //Activity Intent Info
    private lateinit var phoneNumber: String
    private lateinit var countryCode: String
    /**
     * The number without the leading character and the country code, used by requestForOtp and
     * verifyOtp, while resendOtp takes the full phoneNumber.
     */
    private lateinit var phoneNumberOnly: String
    //Error Mode Variable
    private var errorMode = false
    /**
     * Starts as FIREBASE_AUTH and only ever changes to HUAWEI_AUTH in this class, either when Play
     * services are missing or after a Firebase failure.
     */
    private lateinit var authProviderType: ProviderTypes
    /**
     * Collects every CountDownTimer started here so onDestroy can cancel them; an uncancelled
     * CountDownTimer keeps ticking after the activity is gone.
     */
    private val timers = mutableListOf<CountDownTimer>()
    
    /**
     * The first call creates an indeterminate, non-cancelable dialog; later calls only swap the
     * message, so steps such as "Sending OTP" then "Verifying OTP" share one dialog.
     */
    private fun showProgressDialog(message: String) {
        if (pd == null) {
            pd = ProgressDialog.show(this, null, message, true, false)
        }
        else {
            pd!!.setMessage(message)
        }
    }

    /**
     * Does nothing when no dialog exists, so callers can call it unconditionally; clearing pd
     * makes the next showProgressDialog create a fresh dialog.
     */
    fun hideProgressDialog() {
        if (pd != null) {
            pd!!.cancel()
            pd = null
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //inflate layout resources
        binding = ActivityAuthenticationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideProgressBar()
        hideProgressDialog()
        //Getting and assigning the viewmodel
        model = ViewModelProvider(this).get(OTPViewModel::class.java)
        // Restoring from the view model lets a recreated activity carry on the countdowns instead
        // of starting them again.
        counter = model.timeCounter
        backgroundCounter = model.backGroundTime
        // CountDownTimer delivers its first tick through the main-thread handler after onCreate
        // returns, so otpBoxes is assigned by the time the timer reads it.
        startBackgroundTimeCounter()
        //Create the Boxes Array
        otpBoxes = arrayOf(
            binding.otp0, binding.otp1, binding.otp2, binding.otp3, binding.otp4, binding.otp5
        )
        //Extract values from the intent
        phoneNumber = intent.getStringExtra("PHONE_NUMBER") as String
        // Both extras must be present: casting a missing (null) extra to String throws before the
        // blank check below.
        countryCode = intent.extras?.getString("COUNTRY_CODE") as String
        // A blank number or code ends the screen at once with FAILED, and the return skips
        // provider and listener setup.
        if (phoneNumber.isNotBlank() && countryCode.isNotBlank()) {
            // Drops one leading character plus the country code, e.g. "+8801712345678" with "880"
            // gives substring(4) = "1712345678".
            phoneNumberOnly = phoneNumber.substring(
                countryCode.length + 1, phoneNumber.length
            )
        } else {
            setResult(AuthenticationStatusCodes.FAILED)
            InfoSupplier.setErrorMessage(getString(R.string.failedPhoneNumber))
            finish()
            return
        }
        //Check if Google play services are available or not
        authProviderType = ProviderTypes.FIREBASE_AUTH
        // Any status other than SUCCESS, such as missing or outdated services, selects the Huawei
        // provider.
        if (!isGooglePlayServicesAvailable()) {
            authProviderType = ProviderTypes.HUAWEI_AUTH
        }
        provider = SignupProviderFactory.getProvider( authProviderType, this)
        //Continue conversation using viewModel if exists
        if (model.currentStateUI == OTPConstants.PROGRESS_BAR_STATE) {
            // Progress state means no code has been sent yet, so the inputs stay hidden while a
            // code is requested.
            hideViews()
            showProgressDialog("Sending OTP")
            sendInitialOtpAndVerify()
        }
        // A code was already sent before recreation, so only the visible countdown restarts from
        // the restored counter, and no new request is made.
        if (model.currentStateUI == OTPConstants.ENTER_OTP_SCREEN) {
            startTimeCounter()
            hideProgressDialog()
            showViews()
        }
        //Set the number info "We Sent an OTP to 1231231231"
        binding.phoneNumberInfo.text = "${binding.phoneNumberInfo.text}\n$phoneNumber"
        //Add functionality to OtpBoxes
        for (i in 0..4) {
            // Box i is paired with box i+1, so the loop stops at 4 because otp5 has no following
            // box.
            otpBoxes[i].addTextChangedListener(
                GenericTextWatcher(
                    otpBoxes[i], otpBoxes[i + 1]
                )
            )
        }
        // Boxes otp1 to otp5 are each paired with the box before them; otp0 has no earlier box and
        // gets no key listener.
        binding.otp1.setOnKeyListener(
            GenericKeyEvent( binding.otp1,   binding.otp0)
        )
        binding.otp2.setOnKeyListener(
            GenericKeyEvent( binding.otp2,   binding.otp1)
        )
        binding.otp3.setOnKeyListener(
            GenericKeyEvent( binding.otp3,   binding.otp2)
        )
        binding.otp4.setOnKeyListener(
            GenericKeyEvent( binding.otp4,   binding.otp3)
        )
        binding.otp5.setOnKeyListener(
            GenericKeyEvent( binding.otp5,   binding.otp4)
        )
        binding.cancelButton.setOnClickListener {
            // Ends with CANCELLED, replacing any FAILED set earlier.
            setResult(AuthenticationStatusCodes.CANCELLED)
            finish()
        }
        binding.resendButtonReplacement.setOnClickListener { //resend otp
            resendOtp()
        }
    }

    /**
     * Shows the progress dialog, replaces the countdown with a "resending" text and hides the
     * resend button until the new countdown ends.
     */
    private fun resendOtp() {
        showProgressDialog("Resending OTP")
        // Resets the visible countdown to the full provided time before onCodeSent starts a new
        // timer from it.
        counter = InfoSupplier.getTotalProvidedTime()
        binding.countdown.text = getString(R.string.resending)
        binding.countdown.visibility = View.VISIBLE
        binding.resendButtonReplacement.visibility = View.GONE
        if(authProviderType == ProviderTypes.FIREBASE_AUTH){
            provider.resendOtp(phoneNumber, object: OnVerificationStateChanged<Any>{
                // activateErrorMode changes the views only after a wrong code has set errorMode,
                // so a send failure alone leaves the boxes as they are.
                override fun onVerificationFailed(result: Result.Error) {
                    //Firebase Error handling
                    activateErrorMode()
                    hideProgressBar()
                    // FAILED stays the result only if nothing later, such as a successful
                    // verification or a cancel, replaces it.
                    setResult(AuthenticationStatusCodes.FAILED)
                    InfoSupplier.setErrorMessage(result.exception.toString())
                    Timber.w(result.exception)
                    // These two exception types try the Huawei provider, which shows the choice
                    // dialog if it fails too. Any other exception shows the dialog at once.
                    when (result.exception) {
                        is FirebaseAuthInvalidCredentialsException -> { //Invalid Request
                            InfoSupplier.setErrorMessage(result.exception.toString() + "\nInvalid Credential")
                            resendOTPUsingHuaweiIfFirebaseFailed()
                        }
                        is FirebaseTooManyRequestsException -> { /// Quota is over
                            InfoSupplier.setErrorMessage(result.exception.toString() + "\nFirebase SMS Quota Over")
                            resendOTPUsingHuaweiIfFirebaseFailed()
                        }
                        else -> launchChoiceActivity()
                    }
                }
    
                // Marks the code as sent so pending watchdogs leave the screen open, and records
                // the input state so a recreated activity shows the boxes again.
                override fun onCodeSent() {
                    codeSentAlready = true
                    hideProgressDialog()
                    showViews()
                    model.currentStateUI = OTPConstants.ENTER_OTP_SCREEN
                    startTimeCounter()
                    binding.otp0.requestFocus()
                }
    
                override fun onVerificationCompleted(success: Result.Success<Any>) {
                    // Automatic completion passes an empty code to verifyOTPCode, so the provider
                    // decides the outcome without any digits typed.
                    verifyOTPCode("" )
                }
    
            })
        }
        else{
            // Resetting the flag lets the new watchdog started by sendInitialOtpAndVerify end the
            // screen if the Huawei request never reports a sent code.
            codeSentAlready = false
            sendInitialOtpAndVerify()
        }
    }

     fun isGooglePlayServicesAvailable(): Boolean {
        // True only for ConnectionResult.SUCCESS.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    }


    /**
     * Asynchronous Function that calls the provider to send SMS to this number
     */
    private fun sendInitialOtpAndVerify() {
        // Started before the request so a provider that never calls back still ends the screen;
        // each call adds its own watchdog, all reading the same codeSentAlready flag.
        startCodeSentWatchdog()
        try {
            provider.requestForOtp(countryCode,
                phoneNumberOnly, object: OnVerificationStateChanged<Any> {
                    override fun onVerificationFailed(result: Result.Error) {
                        //Firebase Error handling
                        activateErrorMode()
                        hideProgressBar()
                        setResult(AuthenticationStatusCodes.FAILED)
                        InfoSupplier.setErrorMessage(result.exception.toString())
                        Timber.w(result.exception)
                        // The fallback runs before the when, so the new request has already been
                        // made when the error message is refined for the two Firebase exception
                        // types.
                        resendOTPUsingHuaweiIfFirebaseFailed()
                        when (result.exception) {
                            is FirebaseAuthInvalidCredentialsException -> { //Invalid Request
                                InfoSupplier.setErrorMessage(result.exception.toString() + "\nInvalid Credential")
                            }
                            is FirebaseTooManyRequestsException -> { /// Quota is over
                                InfoSupplier.setErrorMessage(result.exception.toString() + "\nFirebase SMS Quota Over")
                            }
                        }
                    }
        
                    override fun onCodeSent() {
                        codeSentAlready = true
                        hideProgressDialog()
                        showViews()
                        model.currentStateUI = OTPConstants.ENTER_OTP_SCREEN
                        startTimeCounter()
                        binding.otp0.requestFocus()
                    }
        
                    override fun onVerificationCompleted(credential: Result.Success<Any>) {
                        verifyOTPCode("" )
                    }
                })
            
        } catch (e: Exception) {
            // Only exceptions thrown directly by requestForOtp land here; failures reported
            // through onVerificationFailed take the fallback path instead.
            Toast.makeText(
                this,
                "Failed to initiate Verification by SMS please try other way",
                Toast.LENGTH_LONG
            ).show()
            launchChoiceActivity()
        }
    }

    /**
     * Gives at most one fallback per chain: Firebase switches to Huawei and requests again, and a
     * Huawei failure goes to the choice dialog.
     */
    private fun resendOTPUsingHuaweiIfFirebaseFailed() {
        if(authProviderType == ProviderTypes.FIREBASE_AUTH) {
            authProviderType = ProviderTypes.HUAWEI_AUTH
            provider = SignupProviderFactory.getProvider( authProviderType, this)
            sendInitialOtpAndVerify()
        }
        else{
            launchChoiceActivity()
        }
    }

    override fun onPause() {
        // Saves the seconds the running timers have counted down so onCreate can restore them
        // after recreation.
        model.timeCounter = counter
        model.backGroundTime = backgroundCounter
        super.onPause()
    }

    override fun onDestroy() {
        // Cancels the countdown, watchdog and background timers so none of them touches the
        // binding or calls finish after destruction.
        timers.forEach { it.cancel() }
        hideProgressDialog()
        super.onDestroy()
    }

    private fun hideProgressBar() {
        binding.progressBar.visibility = View.GONE
    }

    private fun showProgressbar() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps each view's space in the layout, so the screen does not shift when showViews
     * brings them back.
     */
    private fun hideViews() {
        binding.cancelButton.visibility = View.INVISIBLE
        binding.countdown.visibility = View.INVISIBLE
        binding.directionText.visibility = View.INVISIBLE
        binding.phoneNumberInfo.visibility = View.INVISIBLE
        binding.otp0.visibility = View.INVISIBLE
        binding.otp2.visibility = View.INVISIBLE
        binding.otp3.visibility = View.INVISIBLE
        binding.otp4.visibility = View.INVISIBLE
        binding.otp5.visibility = View.INVISIBLE
        binding.otp1.visibility = View.INVISIBLE
    }

    private fun showViews() {
        binding.cancelButton.visibility = View.VISIBLE
        binding.countdown.visibility = View.VISIBLE
        binding.directionText.visibility = View.VISIBLE
        binding.phoneNumberInfo.visibility = View.VISIBLE
        binding.otp0.visibility = View.VISIBLE
        binding.otp2.visibility = View.VISIBLE
        binding.otp3.visibility = View.VISIBLE
        binding.otp4.visibility = View.VISIBLE
        binding.otp5.visibility = View.VISIBLE
        binding.otp1.visibility = View.VISIBLE
        // Also hides the progress bar, because showing the inputs marks the end of any waiting
        // state.
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Sends the typed code with the local number; a success leads to sendMobileConfigFromHere,
     * which finishes the screen, while a failure counts against triesLeft.
     */
    private fun verifyOTPCode(otpCode: String) {
        showProgressDialog("Verifying OTP")
        provider.verifyOtp(countryCode,phoneNumberOnly,otpCode,object: OnOTPVerificationStatus{
            override fun onVerificationFailed(result: Result.Error) {
                hideProgressDialog()
                // Set before activateErrorMode, which returns early unless errorMode is true.
                errorMode = true
                activateErrorMode()
                // With a total of 3 tries, the third wrong code brings triesLeft to 0 and opens
                // the choice dialog; every further wrong code opens it again.
                triesLeft -= 1
                // No tries left triggers the choice dialog, again on each wrong code if that dialog
                // was dismissed. The snackbar below is shown in both cases.
                if (triesLeft <= 0) {
                    setResult(AuthenticationStatusCodes.FAILED)
                    InfoSupplier.setErrorMessage("Too Many Tries")
                    Toast.makeText(applicationContext, "Error!\nToo Many Tries", Toast.LENGTH_SHORT).show()
                    launchChoiceActivity()
                }
                Snackbar.make(
                    binding.root,
                    "Failed to Confirm Phone Number",
                    Snackbar.LENGTH_SHORT
                ).show()
            }

            override fun onVerificationCompleted(success: Result.Success<UserIDToken>) {
                hideProgressDialog()
                Toast.makeText(
                    applicationContext,
                    "Verified with: ${success.data.number}",
                    Toast.LENGTH_SHORT
                ).show()
                // VERIFIED is set before the config is sent, and sendMobileConfigFromHere finishes
                // the screen with that result.
                setResult(AuthenticationStatusCodes.VERIFIED)
                // substring(1) drops the first character, e.g. "+8801712345678" becomes
                // "8801712345678", which is used both as the number and to look up dialer info.
                sendMobileConfigFromHere(  MobileConfig(
                    phoneNumber.substring(1, phoneNumber.length),
                    InfoSupplier.getDialerInfo(
                        phoneNumber.substring(
                            1,
                            phoneNumber.length
                        )
                    ),
                    VerifiedByOptions.SMS_STR
                ))

            }
        })
    }

    /**
     * When InfoSupplier asks for it, sends the config on an IO coroutine in lifecycleScope; the
     * callback can run off the main thread, so UI work goes through runOnUiThread. A failed send
     * is retried once, and the screen finishes after that whatever the outcome.
     */
    private fun sendMobileConfigFromHere(mobileConfig: MobileConfig){
        if (InfoSupplier.sendMobileConfigAfterVerificationSMS) {

            showProgressDialog("Sending Config")
            lifecycleScope.launch(Dispatchers.IO) {
                MobileConfigController.sendMobileConfig( mobileConfig) { success ->
                    if (success) {
                        runOnUiThread {
                            hideProgressDialog()
                            Toast.makeText(applicationContext, "Sending Done", Toast.LENGTH_SHORT)
                                .show()
                            // Qualified finish() so the call targets the activity from inside the
                            // runOnUiThread lambda.
                            this@AuthenticationSMSActivity.finish()
                        }
                    } else {
                        //Retry once, then finish whatever the outcome
                        MobileConfigController.sendMobileConfig(mobileConfig) { success ->
                            runOnUiThread {
                                hideProgressDialog()
                                Toast.makeText(applicationContext,
                                    "Sending Done",
                                    Toast.LENGTH_SHORT).show()
                                this@AuthenticationSMSActivity.finish()
                            }
                        }
                    }
                }
            }
        } else {
            // No config to send: the screen simply closes, keeping the result already set.
            runOnUiThread {
                hideProgressDialog()
                this@AuthenticationSMSActivity.finish()
            }
        }
    }

    private fun launchChoiceActivity() {
        // Setting the flag stops pending watchdogs from closing the screen while the dialog is
        // shown.
        codeSentAlready = true
        with(
            AlertDialog.Builder(this).setMessage("Verification failed!! Do you want to use some other verification method?")
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    val choiceActivity = Intent(this, ChoiceActivity::class.java)
                    choiceActivity.putExtra(
                        "PHONE_NUMBER",
                        phoneNumber
                    ) // Send Current Phone To ChoiceActivity
                    choiceActivity.putExtra("COUNTRY_CODE", countryCode)
                    // ChoiceActivity receives the same two extras this activity was started with,
                    // and its result is forwarded through resultVerification.
                    resultVerification.launch(choiceActivity)
                    dialog.dismiss()
                }.setNegativeButton(R.string.cancel) { dialog, _ ->
                    setResult(AuthenticationStatusCodes.CANCELLED)
                    dialog.dismiss()
                    finish()
                }
        ) {
            create()
            show()
        }
    }

    /**
     * ErrorMode
     */
    private fun activateErrorMode() {
        // errorMode is never reset in this class, so once set, the red boxes and error text stay
        // for the rest of the screen's life.
        if (!errorMode) return
        for (otpBox in otpBoxes) {
            otpBox.setBackgroundResource(R.drawable.red_box)
        }
        binding.directionText.setText(R.string.error_otp)
        binding.directionText.setTextColor(Color.RED)
        binding.directionText.setTextSize(20f)
    }

    //Build the OTP code whenever entered
    private fun buildOTPCode(): String {
        // Joins the boxes in otp0 to otp5 order, e.g. boxes 1,2,3,4,5,6 give "123456"; an empty
        // box adds nothing.
        var code = ""
        for (otpBox in otpBoxes) {
            code += otpBox.text
        }
        return code
    }

    private fun startTimeCounter() {  //Update time remaining to view
        // Runs for counter seconds with one tick per second. The display is driven by counter,
        // which each tick decrements, rather than by millisUntilFinished.
        timers += object : CountDownTimer(counter.toLong() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var minutes = counter / 60
                val seconds = counter % 60
                // Example: counter 3725 gives minutes 62, seconds 5 and hours 1; minutes becomes 2
                // and the text is "1:02:05".
                val hours = minutes / 60
                if (hours > 0) {
                    minutes %= 60
                }
                var secondString = seconds.toString()
                if (seconds < 10) secondString = "0$secondString"
                var minuteString = minutes.toString()
                // Minutes are zero-padded only when hours are shown, so 75 seconds displays "1:15"
                // and 9 seconds displays "09".
                if (minutes < 10 && hours > 0) minuteString = "0$minuteString"
                val hourString = hours.toString()
                var counterString = secondString
                if (minutes > 0) counterString = "$minuteString:$secondString"
                if (hours > 0) counterString = "$hourString:$minuteString:$secondString"
                // A negative counter shows the time-up text instead of a number.
                if (counter < 0) counterString = getString(R.string.time_up)
                binding.countdown.text = counterString
                counter--
            }

            override fun onFinish() {
                // When the countdown ends, the resend button takes the countdown's place.
                binding.resendButtonReplacement.visibility = View.VISIBLE
                binding.countdown.visibility = View.INVISIBLE
            }
        }.start()
    }

    private fun startCodeSentWatchdog() {
        // Fires once after the maximum wait; the ticks do nothing.
        timers += object : CountDownTimer(
            InfoSupplier.getMaxWaitBeforeCodeSent() * 1000L,
            1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Only when no code was sent and no choice dialog was opened does the screen end
                // with FAILED.
                if (!codeSentAlready) {
                    setResult(AuthenticationStatusCodes.FAILED)
                    Toast.makeText(
                        applicationContext,
                        "Failed to Send OTP to your number. Please Try again after some time",
                        Toast.LENGTH_LONG
                    ).show()
                    hideProgressDialog()
                    hideViews()
                    finish()
                }
            }
        }.start()
    }

    private fun startBackgroundTimeCounter() {  //Verify the code as soon as every box is filled
        // Ticks every 500 ms and also acts as the whole-screen deadline, since onFinish ends with
        // TIME_OUT.
        timers += object : CountDownTimer(backgroundCounter.toLong() * 1000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // The whole seconds left, which onPause saves.
                backgroundCounter = (millisUntilFinished / 1000).toInt()
                var complete = true
                for (otpBox in otpBoxes) {
                    if (otpBox.text.toString().isEmpty()) {
                        complete = false
                        break
                    }
                }
                if (complete) {
                    verifyOTPCode(buildOTPCode())
                    // Clearing the boxes right after submitting stops the next tick from sending
                    // the same code again.
                    clearCode()
                }
            }

            override fun onFinish() {
                setResult(AuthenticationStatusCodes.TIME_OUT)
                finish()
            }
        }.start()
    }

    private fun clearCode() {
        for (otpBox in otpBoxes) {
            // Moves each digit into the hint, so the last attempt stays visible faintly while the
            // box is emptied for new input.
            otpBox.setHint(otpBox.text)
            otpBox.setText(null)
        }
        // Focus returns to the first box for the next attempt.
        otpBoxes[0].requestFocus()
    }

    companion object {
        const val TAG = "AUTHENTICATION_ACTIVITY"
    }
}
