package com.creageek.segmentedbutton

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * Stand-in for the segmented button of com.creageek's segmentedbutton library, which no registry
 * here serves: a RadioGroup whose segments are RadioButtons, with only the members this app uses.
 */
class SegmentedButton(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {
    /** The index of the segment checked first, or null for none. */
    var P_3: Int? = null

    /** The index of the checked segment. */
    var K = -1

    /** The checked segment. */
    var L: RadioButton? = null

    /** The typeface of the checked segment. */
    @get:JvmName("getSelectedTypeface")
    @set:JvmName("setSelectedTypeface")
    var x: Typeface? = null
}
