/*
 * Applies the same focus-advancing rule as GenericTextWatcher, but keyed to the otp_app_0 through
 * otp_app_4 ids: a single character in one of those boxes moves focus to nextView. Any other id or
 * text length does nothing, so nextView, which may be null, is only dereferenced for these five
 * boxes.
 */
package com.elvalio.numberverification.authentication

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elvalio.numberverification.R

class GenericTextWatcherCurrent(
    private val currentView: View,
    private val nextView: View?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        when (currentView.id) {
            R.id.otp_app_0 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_1 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_2 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_3 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_4 -> if (text.length == 1) nextView!!.requestFocus()
        }
    }
}
