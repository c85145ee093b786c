/*
 * Collects a six-box SMS code for the phone number passed in the intent: it asks a signup provider
 * to send the code, then verifies what the user types. A half-second background CountDownTimer
 * polls the boxes and submits the code once all six are filled. The same timer ends the activity
 * with TIME_OUT when it runs out, while a second one-second timer drives the visible countdown.
 * The UI stage and both counters live in OTPViewModel, so a recreated activity resumes instead of
 * sending another code. On success a MobileConfig is posted before finishing; invalid codes use up
 * tries and can lead to ChoiceActivity, whose result this activity passes on.
 */
package com.elvalio.numberverification.authentication

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.elvalio.itelmobiledialer.provider.OnOTPVerificationStatus
import com.elvalio.itelmobiledialer.provider.OnVerificationStateChanged
import com.elvalio.itelmobiledialer.provider.Result
import com.elvalio.itelmobiledialer.provider.SignupProvider
import com.elvalio.itelmobiledialer.provider.SignupProviderFactory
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

class AuthenticationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthenticationBinding
    private lateinit var auth: FirebaseAuth
    /**
     * Lowered only on invalid-credential failures, in both verifyOTPCode and
     * signInWithPhoneAuthCredential, so both paths share one budget; it is not kept in the
     * ViewModel, so a recreated activity starts again from the InfoSupplier total.
     */
    private var triesLeft = InfoSupplier.getTotalNumberOfTries()

    private lateinit var otpBoxes: Array<EditText>

    /**
     * Seconds left on the visible countdown; onCreate replaces it with the ViewModel value, each
     * tick of startTimeCounter lowers it by one, and onPause saves it back.
     */
    private var counter = InfoSupplier.getBackGroundTime()
    /**
     * Seconds left before time-out; each background tick rewrites it from millisUntilFinished, so
     * after recreation the background timer restarts with only the remaining time.
     */
    private var backgroundCounter = InfoSupplier.getBackGroundTime()
    private lateinit var model: OTPViewModel
    private lateinit var phoneNumber: String
    private lateinit var countryCode: String
    private lateinit var phoneNumberOnly: String
    private lateinit var provider: SignupProvider

    private var errorMode = false
    /**
     * Every timer started here is added so onDestroy can cancel it; without this, ticks would keep
     * running after the activity is gone, writing to its views and calling finish.
     */
    private val timers = mutableListOf<CountDownTimer>()

    /**
     * Registered as a field initializer because the launcher must exist before the activity
     * starts; whatever code ChoiceActivity returns becomes this activity's result, and this
     * activity then closes.
     */
    private val resultVerification: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

            setResult(it.resultCode)
            finish()

        }

    /**
     * At most one dialog exists: showProgressDialog reuses it and only swaps the message, and
     * hideProgressDialog cancels it and clears the field so the next call builds a fresh one.
     */
    private var pd: ProgressDialog? = null


    /**
     * Indeterminate and not cancelable by the user, so it stays up until hideProgressDialog runs.
     */
    private fun showProgressDialog(message: String) {
        if (pd == null) {
            pd = ProgressDialog.show(
                this, null,
                message, true, false
            )
        } else {
            pd!!.setMessage(message)
        }
    }

    private fun hideProgressDialog() {
        if (pd != null) {
            pd!!.cancel()
            pd = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthenticationBinding.inflate(layoutInflater)

        setContentView(binding.root)


        hideViews()

        hideProgressBar()

        // The ViewModel outlives configuration changes; the counters read from it replace the
        // values set by the field initializers.
        model = ViewModelProvider(this).get(OTPViewModel::class.java)
        counter = model.timeCounter
        backgroundCounter = model.backGroundTime
        // Started before the intent extras are checked; if the activity finishes early, onDestroy
        // still cancels this timer through the timers list.
        startBackgroundTimeCounter()

        otpBoxes = arrayOf(
            binding.otp0,
            binding.otp1,
            binding.otp2,
            binding.otp3,
            binding.otp4,
            binding.otp5
        )


        // Both extras must be present, because a null extra fails the cast to String before the
        // blank checks below can run.
        phoneNumber = intent.getStringExtra("PHONE_NUMBER") as String

        countryCode = intent.extras?.getString("COUNTRY_CODE") as String

        if (phoneNumber.isBlank()) {
            setResult(AuthenticationStatusCodes.FAILED)
            InfoSupplier.setErrorMessage(getString(R.string.failedPhoneNumber))
            finish()
            return
        } else if (countryCode.isBlank()) {
            setResult(AuthenticationStatusCodes.FAILED)
            InfoSupplier.setErrorMessage(getString(R.string.failedPhoneNumber))

            finish()
            return
        }
        // Strip the leading '+' and the country code
        phoneNumberOnly = phoneNumber.substring(countryCode.length + 1, phoneNumber.length)

        auth = Firebase.auth

        provider = SignupProviderFactory.getProvider(
            SignupProviderFactory.ProviderTypes.FIREBASE_AUTH,
            this
        )

        // PROGRESS_BAR_STATE means no code has been requested yet. ENTER_OTP_SCREEN means the code
        // was already sent, so recreating the activity resumes the countdown instead of sending
        // another OTP.
        if (model.currentStateUI == OTPConstants.PROGRESS_BAR_STATE) {

            hideViews()

            showProgressbar()

            sendInitialOtpAndVerify()
        }

        // When resuming, counter still holds the seconds saved in onPause, so the visible
        // countdown continues from there.
        if (model.currentStateUI == OTPConstants.ENTER_OTP_SCREEN) {

            startTimeCounter()

            hideProgressBar()

            showViews()


        }

        // The text comes fresh from the inflated layout on each onCreate, so the number is
        // appended only once even after recreation.
        binding.phoneNumberInfo.text =
            binding.phoneNumberInfo.text.toString() + '\n' + phoneNumber



        // Only boxes 0 to 4 get a watcher because each is paired with the box after it; i + 1
        // therefore stays within the six-element array.
        for (i in 0..4) {
            otpBoxes[i].addTextChangedListener(
                GenericTextWatcher(
                    otpBoxes[i],
                    otpBoxes[i + 1]
                )
            )
        }

        // Each box from 1 to 5 is paired with the box before it; box 0 gets no key listener
        // because it has no earlier box.
        binding.otp1.setOnKeyListener(GenericKeyEvent(binding.otp1, binding.otp0))
        binding.otp2.setOnKeyListener(GenericKeyEvent(binding.otp2, binding.otp1))
        binding.otp3.setOnKeyListener(GenericKeyEvent(binding.otp3, binding.otp2))
        binding.otp4.setOnKeyListener(GenericKeyEvent(binding.otp4, binding.otp3))
        binding.otp5.setOnKeyListener(GenericKeyEvent(binding.otp5, binding.otp4))

        binding.cancelButton.setOnClickListener {

            setResult(AuthenticationStatusCodes.CANCELLED)

            finish()
        }

        binding.resendButtonReplacement.setOnClickListener {
        }


    }

    /**
     * Asks the provider for a code for the country code and local number; the callback reports
     * that the code was sent, that the request failed, or that a credential arrived without the
     * user typing anything.
     */
    private fun sendInitialOtpAndVerify() {
        provider.requestForOtp(
            countryCode,
            phoneNumberOnly,
            object : OnVerificationStateChanged<Any> {
                override fun onCodeSent() {

                    hideProgressBar()

                    showViews()

                    // The state is stored in the ViewModel before the countdown starts, so a
                    // recreated activity takes the ENTER_OTP_SCREEN branch in onCreate.
                    model.currentStateUI = OTPConstants.ENTER_OTP_SCREEN
                    startTimeCounter()
                    binding.otp0.requestFocus()


                }

                // errorMode is still false here unless an earlier invalid code set it, so
                // activateErrorMode usually returns without touching the boxes; the result is set
                // to FAILED and the user is offered another method.
                override fun onVerificationFailed(result: Result.Error) {

                    activateErrorMode()

                    hideProgressBar()


                    setResult(AuthenticationStatusCodes.FAILED)

                    InfoSupplier.setErrorMessage(result.exception.toString())

                    Timber.w(result.exception)

                    launchChoiceActivity()

                    if (result.exception is FirebaseAuthInvalidCredentialsException) {

                        // Invalid request
                        InfoSupplier.setErrorMessage("${result.exception}\nInvalid Credential")

                    } else if (result.exception is FirebaseTooManyRequestsException) {

                        // The SMS quota for the project has been exceeded
                        InfoSupplier.setErrorMessage("${result.exception}\nFirebase SMS Quota Over")
                    }

                }

                override fun onVerificationCompleted(result: Result.Success<out Any>) {

                    // The completed result is expected to carry a PhoneAuthCredential; any other
                    // data type would fail this cast.
                    signInWithPhoneAuthCredential(result.data as PhoneAuthCredential)
                }

            })
    }

    /**
     * The counters are saved before pausing, so a recreated activity resumes both timers from
     * these values rather than from the defaults.
     */
    override fun onPause() {
        model.timeCounter = counter
        model.backGroundTime = backgroundCounter
        super.onPause()


    }

    /**
     * Timers are cancelled first so no tick or onFinish runs against a destroyed activity, and the
     * dialog is dismissed so its window is not left attached.
     */
    override fun onDestroy() {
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
     * Undoes showViews and also shows the progress bar; onCreate hides the bar again right after
     * the first call, until it knows which stage it is in.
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


        binding.progressBar.visibility = View.VISIBLE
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

        binding.progressBar.visibility = View.GONE
    }

    /**
     * Called from the background timer once all six boxes hold text; only invalid-credential
     * failures use up a try, while other errors only show a toast.
     */
    private fun verifyOTPCode(otpCode: String) {


        showProgressDialog("Verifying OTP")

        provider.verifyOtp(
            countryCode, phoneNumberOnly, otpCode,
            object : OnOTPVerificationStatus {
                override fun onVerificationFailed(result: Result.Error) {

                    hideProgressDialog()

                    Toast.makeText(
                        applicationContext,
                        result.exception.toString(),
                        Toast.LENGTH_SHORT
                    ).show()

                    if (result.exception is FirebaseAuthInvalidCredentialsException) {

                        // errorMode must be set before activateErrorMode, because that method
                        // returns at once while the flag is false.
                        errorMode = true

                        activateErrorMode()

                        // If the total is 3, the too-many-tries path runs on the third wrong code,
                        // and again on each later one if the choice dialog was cancelled.
                        triesLeft--
                        if (triesLeft <= 0) {
                            setResult(AuthenticationStatusCodes.FAILED)
                            InfoSupplier.setErrorMessage("Too Many Tries")
                            Toast.makeText(
                                applicationContext,
                                "Error!\nToo Many Tries",
                                Toast.LENGTH_SHORT
                            ).show()

                            launchChoiceActivity()
                        }

                        Snackbar.make(
                            binding.root,
                            "Failed to Confirm Phone Number", Snackbar.LENGTH_SHORT
                        ).show()
                    }

                }

                override fun onVerificationCompleted(result: Result.Success<UserIDToken>) {

                    hideProgressDialog()

                    Toast.makeText(
                        applicationContext,
                        "Verified with: " + result.data.number,
                        Toast.LENGTH_SHORT
                    ).show()

                    setResult(AuthenticationStatusCodes.VERIFIED)

                    // The leading '+' is dropped, so "+8801712345678" becomes "8801712345678"; the
                    // sign-in path derives the same value.
                    val firebasePhone = phoneNumber.substring(1, phoneNumber.length)
                    sendMobileConfigFromHere(
                        MobileConfig(
                            firebasePhone,
                            InfoSupplier.getDialerInfo(firebasePhone),
                            VerifiedByOptions.SMS_STR
                        )
                    )

                }

            })

    }

    /**
     * The controller call runs on the IO dispatcher, and its callback may arrive off the main
     * thread, so the dialog and toast calls are wrapped in runOnUiThread; in this method the
     * activity finishes only after the controller calls back, and lifecycleScope stops the
     * coroutine if the activity is destroyed first.
     */
    private fun sendMobileConfigFromHere(mobileConfig: MobileConfig) {

        showProgressDialog("Sending Config")


        lifecycleScope.launch(Dispatchers.IO) {

            MobileConfigController.sendMobileConfig(mobileConfig) {

                runOnUiThread {

                    hideProgressDialog()

                    Toast.makeText(applicationContext, "Sending Done", Toast.LENGTH_SHORT).show()

                    finish()

                }
            }
        }
    }


    /**
     * OK opens ChoiceActivity with the same number and country code, and its result is passed on
     * through resultVerification; Cancel only closes the dialog and leaves the OTP screen active.
     */
    private fun launchChoiceActivity() {

        val alertDialogBuilder =
            AlertDialog.Builder(this)
                .setMessage("Verification failed!! Do you want to use some other verification method?")

                .setPositiveButton(R.string.ok) { dialog, which ->

                    val choiceIntent = Intent(this, ChoiceActivity::class.java).apply {
                        putExtra("PHONE_NUMBER", phoneNumber)
                        putExtra("COUNTRY_CODE", countryCode)
                    }
                    resultVerification.launch(choiceIntent)

                    dialog.dismiss()

                }

                .setNegativeButton(R.string.cancel, null)

        alertDialogBuilder.create().show()


    }

    /**
     * Used when the provider hands over a credential directly; the listener is tied to this
     * activity, so it is dropped when the activity stops.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success")
                    Snackbar.make(
                        binding.root,
                        "signInWithCredential:Success", Snackbar.LENGTH_SHORT
                    ).show()


                    // Uses GONE so the entry controls free their space while the config is sent;
                    // the progress bar is left as it is.
                    binding.cancelButton.visibility = View.GONE
                    binding.directionText.visibility = View.GONE
                    binding.phoneNumberInfo.visibility = View.GONE
                    binding.countdown.visibility = View.GONE
                    binding.otp0.visibility = View.GONE
                    binding.otp1.visibility = View.GONE
                    binding.otp2.visibility = View.GONE
                    binding.otp3.visibility = View.GONE
                    binding.otp4.visibility = View.GONE
                    binding.otp5.visibility = View.GONE

                    setResult(AuthenticationStatusCodes.VERIFIED)

                    val firebasePhone = phoneNumber.substring(1, phoneNumber.length)
                    sendMobileConfigFromHere(
                        MobileConfig(
                            firebasePhone,
                            InfoSupplier.getDialerInfo(firebasePhone),
                            VerifiedByOptions.SMS_STR
                        )
                    )


                } else {
                    // Sign in failed, display a message and update the UI
                    Log.w(TAG, "signInWithCredential:failure", task.exception)

                    // Follows the same counting as verifyOTPCode: only an invalid credential
                    // lowers triesLeft, and every failure after the budget runs out shows the
                    // choice dialog again.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {

                        errorMode = true

                        activateErrorMode()

                        triesLeft--
                        if (triesLeft <= 0) {

                            setResult(AuthenticationStatusCodes.FAILED)

                            InfoSupplier.setErrorMessage("Too Many Tries")

                            Toast.makeText(
                                applicationContext,
                                "Error!\nToo Many Tries",
                                Toast.LENGTH_SHORT
                            ).show()

                            launchChoiceActivity()
                        }

                        Snackbar.make(
                            binding.root,
                            "Failed to Confirm Phone Number", Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
    }

    /**
     * Has no effect until errorMode is set; nothing in this class resets the flag, so once the
     * boxes turn red they stay red.
     */
    private fun activateErrorMode() {

        if (!errorMode) return

        for (otpBox in otpBoxes) {

            otpBox.setBackgroundResource(R.drawable.red_box)
        }

        binding.directionText.setText(R.string.error_otp)
        binding.directionText.setTextColor(Color.RED)
        binding.directionText.setTextSize(20f)
    }


    companion object {
        const val TAG = "AUTHENTICATION_ACTIVITY"
    }

    /**
     * Joins the box texts in order from otp0 to otp5, so boxes holding "1" to "6" give "123456";
     * an empty box adds nothing, but the only caller checks that all boxes are filled.
     */
    private fun buildOTPCode(): String {

        var code = ""
        for (otpBox in otpBoxes) {
            code += otpBox.text
        }
        return code
    }

    /**
     * Runs for counter seconds with one-second ticks, and the text comes from counter rather than
     * millisUntilFinished. For example, 75 gives "1:15", 3725 gives 1 hour, 62 % 60 = 2 minutes
     * and 5 seconds, shown as "1:02:05", and 9 gives "09".
     */
    private fun startTimeCounter() {
        timers += object : CountDownTimer(counter * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                var numberOfMin = counter / 60
                val numberOfSec = counter % 60

                val numberOfHr = numberOfMin / 60
                if (numberOfHr > 0) {

                    numberOfMin %= 60
                }

                var secString = numberOfSec.toString()
                if (numberOfSec < 10) {
                    secString = "0$secString"
                }

                var minString = numberOfMin.toString()
                // Minutes are zero-padded only when hours are shown, so 75 seconds shows "1:15"
                // rather than "01:15".
                if (numberOfMin < 10 && numberOfHr > 0) {
                    minString = "0$minString"
                }

                val hrString = numberOfHr.toString()
                var counterString: String = secString
                if (numberOfMin > 0) {
                    counterString = "$minString:$secString"
                }
                if (numberOfHr > 0) {
                    counterString = "$hrString:$minString:$secString"
                }
                if (counter < 0) {
                    counterString = getString(R.string.time_up)
                }
                binding.countdown.text = counterString
                counter--

            }

            // When the countdown ends, the countdown text is hidden and the resend view is shown
            // in its place.
            override fun onFinish() {

                binding.resendButtonReplacement.visibility = View.VISIBLE
                binding.countdown.visibility = View.INVISIBLE
            }
        }.start()
    }

    /**
     * Polls every 500 ms so a filled code is submitted within half a second without a submit
     * button. For example, 12,700 ms remaining stores 12 as backgroundCounter.
     */
    private fun startBackgroundTimeCounter() {

        timers += object : CountDownTimer(backgroundCounter * 1000L, 500) {
            override fun onTick(millisUntilFinished: Long) {

                backgroundCounter = (millisUntilFinished / 1000).toInt()

                var allBoxesAreFilled = true
                for (otpBox in otpBoxes) {

                    if (otpBox.text.toString().isEmpty()) {
                        allBoxesAreFilled = false
                        break
                    }
                }

                if (allBoxesAreFilled) {

                    verifyOTPCode(buildOTPCode())
                    // Clearing right after submitting means the next tick finds empty boxes and
                    // does not send the same code again.
                    clearCode()

                }
            }

            // When the time-out expires, the activity ends with TIME_OUT whatever stage
            // verification has reached, unless onDestroy cancelled the timer first.
            override fun onFinish() {

                setResult(AuthenticationStatusCodes.TIME_OUT)
                finish()
            }
        }.start()
    }

    /**
     * Each typed digit moves into its box's hint, so the last attempt stays visible while the
     * boxes are empty for a new entry; focus returns to the first box.
     */
    private fun clearCode() {

        for (otpBox in otpBoxes) {

            otpBox.hint = otpBox.text
            otpBox.setText(null)
        }

        otpBoxes[0].requestFocus()


    }
}
