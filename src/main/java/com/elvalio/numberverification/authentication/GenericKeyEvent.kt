/*
 * Handles backspace across a row of OTP boxes. A delete key-down in an empty box other than otp_0
 * clears the previous box, moves focus there and consumes the event. Any other key, action or
 * state returns false, so the EditText handles it normally.
 */
package com.elvalio.numberverification.authentication

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.elvalio.numberverification.R

class GenericKeyEvent(
    private val currentView: EditText,
    private val previousView: EditText?
) : View.OnKeyListener {
    override fun onKey(
        v: View?,
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        Log.d("SMS_AUTH_UI", "onKey $keyCode \nEvent $event  ")
        if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
            && currentView.id != R.id.otp_0 && currentView.text.isEmpty()
        ) {            //If current is empty then previous EditText's number will also be deleted
            previousView!!.setText(null)
            previousView.requestFocus()
            return true
        }
        return false
    }
}
