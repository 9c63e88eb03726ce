package com.dormerix.extensions

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dormerix.R

/**
 * Extension to get only text() of the TextView, or an empty string if the TextView is null.
 * @receiver TextView
 * @param isTrimRequired Boolean
 * @return String
 */
fun TextView?.text(isTrimRequired: Boolean = false): String {
    // A null receiver yields "" instead of throwing.
    return if (this != null) {
        var text = this.text.toString()
        if (isTrimRequired) {
            // Trimmed only on request, e.g. "  12:30 " becomes "12:30".
            text = text.trim()
        }
        text
    } else {
        ""
    }
}

/**
 * Set underlined text for the textview
 */
fun TextView.setUnderlineSpannableText(message: String) {
    // A blank message such as "   " clears the text rather than underlining spaces.
    text = if (message.isBlank()) {
        ""
    } else {
        val spanString = SpannableString(message)
        spanString.setSpan(UnderlineSpan(), 0, message.length, 0)
        spanString
    }
}

/**
 * Check the condition and on basis of that set the drawable
 */
fun TextView.setFormatButton(isShow: Boolean) {
    // Start slot always shows the settings icon; end slot shows on or off by isShow. Top and
    // bottom stay empty.
    setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextCompat.getDrawable(context, R.drawable.icon_settings_timer), null,
            ContextCompat.getDrawable(context, if (isShow) R.drawable.icon_button_on else R.drawable.icon_button_off), null)
}

/**
 * Here a method to set text colors on the text view
 */
fun TextView.setTextColors(color: Int) {
    // color is a color resource id, not an ARGB value.
    setTextColor(ContextCompat.getColor(context, color))
}
