/*
 * Moves focus along the OTP row: once a box whose id is otp_0 through otp_4 holds exactly one
 * character, its nextView takes focus. Only afterTextChanged acts. A box with any other id, or
 * text of another length, leaves focus unchanged and never touches the nullable nextView.
 */
package com.elvalio.numberverification.authentication

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elvalio.numberverification.R

class GenericTextWatcher(
    private val currentView: View, private val nextView: View?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        when (currentView.id) {
            R.id.otp_0 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_1 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_2 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_3 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_4 -> if (text.length == 1) nextView!!.requestFocus()
        }
    }
}
