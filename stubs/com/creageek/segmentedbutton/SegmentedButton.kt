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
    var initialCheckedIndex: Int? = null

    /** The index of the checked segment. */
    var checkedIndex = -1

    /** The checked segment. */
    var checkedSegment: RadioButton? = null

    /** The typeface of the checked segment. */
    var checkedTypeface: Typeface? = null
}
