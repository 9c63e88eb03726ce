/*
 * Edits one of three saved alarms on a screen with an analog clock, hour/minute/AM-PM pickers and
 * a sun-or-moon icon that moves across the screen with the hour. initViews sets up the host
 * activity's toolbar, loads the AlarmModel into the view model and picks alarm1, alarm2 or alarm3
 * from the "alarm_position" argument. It also wires the clock and pickers to listener classes that
 * receive this fragment. updateClockHand turns the alarm hour into icon images, alpha, an animated
 * position and the AM/PM picker value, keeping lastX, lastY and amPmValue between calls.
 * syncPickersFromAlarm and updateTimeLabel write the time label and the clock, and views come from
 * a per-id cache that is cleared with the view.
 */
package com.dormerix.ui.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.creageek.segmentedbutton.SegmentedButton
import com.dormerix.ui.views.CustomClockView
import com.shawnlin.numberpicker.NumberPicker
import listeners.AlarmPositionUpdater
import listeners.ClockTimeListener
import listeners.KeyboardShowRunnable
import listeners.SegmentedSetup
import listeners.TextClickListener
import listeners.ToolbarClickListener
import listeners.ToolbarHideListener
import com.dormerix.ui.viewmodels.AlarmViewModel
import com.dormerix.utils.AppPreferences
import com.dormerix.utils.TimeFormatter
import pickers.MinuteScrollListener
import scroll.HourScrollListener
import callbacks.AmPmScrollListener
import formatters.TwoDigitFormatter
import java.text.DecimalFormat
import java.util.Calendar

class AlarmClockFragment : BaseFragment<AlarmViewModel>(R.layout.fragment_alarm_clock) {

    /**
     * When true, the next updateClockHand call leaves amPmValue and the AM/PM picker unchanged and
     * then resets this flag to false.
     */
    var skipNextUpdate: Boolean = false
    lateinit var mActivity: BaseActivity
    /**
     * Last target offsets of the sun/moon animation; each new animation starts from them, so the
     * icon moves on from where it stopped.
     */
    var lastX: Int = 0
    var lastY: Int = 0
    private val viewCache = mutableMapOf<Int, View?>()
    var isClockReady = true
    /**
     * Holds "AM" or "PM" once updateClockHand has set it. While it is empty, the 12-hour branches
     * of updateClockHand keep the hour and updateTimeLabel appends an empty suffix.
     */
    var amPmValue: String = ""
    companion object{
        const val ZERO = 0
    }
    override fun onDestroy() {
        super.onDestroy()
        mActivity.setToolbarCross(View.GONE, ToolbarHideListener())
    }
    /**
     * Uses the fragment's current view, so before the view exists this returns null without
     * caching; only found views are stored.
     */
    fun findCachedView(resId: Int): View? {
        var cached = viewCache[resId]
        if (cached == null) {
            cached = view?.findViewById(resId)
            if (cached != null) {
                viewCache[resId] = cached
            }
        }
        return cached
    }

    /**
     * Clearing the cache here keeps the next view hierarchy from reusing views of the destroyed
     * one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    override fun buildViewModel(): AlarmViewModel {
        return ViewModelProvider(this).get(AlarmViewModel::class.java)
    }

    /**
     * Requires the host to be a BaseActivity; its toolbar is shown with the menu and cross visible
     * and the back button hidden.
     */
    override fun initViews() {
        (activity as BaseActivity).also { cActivity ->
            mActivity = cActivity
            cActivity.showToolbar(View.VISIBLE)
        }
        mActivity.visibleBackButton(View.GONE)
        mActivity.enableMenu(View.VISIBLE)
        mActivity.setToolbarCross(View.VISIBLE, ToolbarClickListener(0, this))
        setupInitialState(viewModel)
        arguments?.let { bundle ->
            if (bundle.containsKey("alarm_position")) {
                viewModel.apply { alarmPosition = bundle.getInt("alarm_position", ZERO) }.also {
                    // Position 1 or 2 picks that alarm; any other value, including the default 0,
                    // picks alarm3. AlarmPositionUpdater runs only after alarmDetails is set, and
                    // without the key alarmDetails is left as the view model holds it.
                    when (viewModel.alarmPosition) {
                        1 -> {
                            viewModel.alarmDetails =
                                viewModel.alarmModel.alarm1
                        }
                        2 -> {
                            viewModel.alarmDetails =
                                viewModel.alarmModel.alarm2
                        }
                        else -> {
                            viewModel.alarmDetails =
                                viewModel.alarmModel.alarm3
                        }
                    }
                }.also { AlarmPositionUpdater(this@AlarmClockFragment).invoke() }
            }
        }
        findCachedView(R.id.btnDigitalKeyboard).apply {
            (this as TextView).setOnClickListener(TextClickListener(0, this@AlarmClockFragment))
        }
        (findCachedView(R.id.segmented_button1) as SegmentedButton).apply {
            SegmentedSetup(this@AlarmClockFragment).invoke(this)
            // Check the initially selected segment, if one was set
            initialCheckedIndex?.let { index ->
                checkedIndex = index
                checkedSegment = getChildAt(index) as? RadioButton
                checkedSegment?.isChecked = true
                checkedSegment?.typeface = checkedTypeface
            }
        }
        // Runs while amPmValue is still empty, so the hour is used unconverted and the AM/PM
        // picker is then set from it.
        updateClockHand()
        (findCachedView(R.id.customClock) as CustomClockView).apply {
            // Saved face ids 2 to 10 select cl2 to cl10; 1, an unset value or any other id selects
            // cl1.
            val backPosition = AppPreferences.preferences.getInt("analog_clock_face_id", 1)
            val backResId = when (backPosition) {
                2 -> R.drawable.cl2;
                3 -> R.drawable.cl3;
                4 -> R.drawable.cl4;
                5 -> R.drawable.cl5;
                6 -> R.drawable.cl6;
                7 -> R.drawable.cl7;
                8 -> R.drawable.cl8;
                9 -> R.drawable.cl9;
                10 -> R.drawable.cl10;
                else -> R.drawable.cl1
            }
            setBackgroundResource(backResId)
            setIsAllowFreeHand(true)
        }
        (findCachedView(R.id.customClock) as CustomClockView).setOnTimeUpdateListener(ClockTimeListener(fragment = this))

        val displayedVals = arrayOf("AM", "PM")
        (findCachedView(R.id.npAmPm) as NumberPicker).apply {
            // Picker value 1 shows "AM" and 2 shows "PM", matching the values updateClockHand
            // writes.
            minValue = 1;
            maxValue = 2;
            displayedValues = displayedVals
        }
        (findCachedView(R.id.npMinute) as NumberPicker).formatter = TwoDigitFormatter()
        // In 24-hour mode, the default when unset, the hour picker spans 0 to 23; otherwise its
        // bounds are not set here.
        if (AppPreferences.preferences.getBoolean("is_24_format",true)) {
            (findCachedView(R.id.npHour) as NumberPicker).apply {
                minValue = 0;
                maxValue = 23
            }
        }

        // The same bold asset font is applied to both the selected and the normal text of all
        // three pickers.
        val boldFont = Typeface.createFromAsset(requireContext().assets, "fonts/MarkSimonson-bold.otf")
        (findCachedView(R.id.npHour) as NumberPicker).apply {
            setSelectedTypeface(boldFont)
            typeface = boldFont
        }
        (findCachedView(R.id.npMinute) as NumberPicker).apply {
            setSelectedTypeface(boldFont)
            typeface = boldFont
        }
        (findCachedView(R.id.npAmPm) as NumberPicker).apply {
            setSelectedTypeface(boldFont)
            typeface = boldFont
        }

        (findCachedView(R.id.npHour) as NumberPicker).setOnScrollListener(
            HourScrollListener(fragment = this@AlarmClockFragment)
        )
        (findCachedView(R.id.npMinute) as NumberPicker).setOnScrollListener(
            MinuteScrollListener(this@AlarmClockFragment)
        )
        (findCachedView(R.id.npAmPm) as NumberPicker).setOnScrollListener(
            AmPmScrollListener(this@AlarmClockFragment)
        )
        // 24-hour mode hides the AM/PM controls and sets view1 and view2 to 230 dp each, converted
        // with the screen density (460 px at density 2).
        if (AppPreferences.preferences.getBoolean("is_24_format",true)) {
            (findCachedView(R.id.radioGroup) as RadioGroup).visibility = View.GONE
            (findCachedView(R.id.npAmPm) as NumberPicker).visibility = View.GONE
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                230f,
                resources.displayMetrics
            ).toInt()
            findCachedView(R.id.view1)!!.layoutParams.width = px
            findCachedView(R.id.view2)!!.layoutParams.width = px
        }
    }

    /**
     * Loads the saved alarms, each with its seven week days, before the position picks one.
     */
    private fun setupInitialState(viewModel: AlarmViewModel) {
        viewModel.alarmModel = viewModel.loadAlarmModel().apply {
            listOf(alarm1, alarm2, alarm3).forEach { it.arrayList = viewModel.copyWeekList(it) }
        }
    }

    fun showKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager

        // The show request is posted on the main looper with a 200 ms delay through
        // KeyboardShowRunnable.
        Handler(Looper.getMainLooper()).postDelayed(
            KeyboardShowRunnable(imm, this),
            200
        )
    }
     /**
      * Reads HOUR_OF_DAY from the alarm and adjusts it by the AM/PM state. It then redraws the
      * day/night icons, sets imageView2's alpha and animates imageView1 to a spot derived from the
      * hour.
      */
     fun updateClockHand() {
        var hour =
            viewModel.alarmDetails.alarmTime[Calendar.HOUR_OF_DAY]
        // In 12-hour PM mode hours 1..11 become 13..23 and 0 or 12 becomes 12 (3 becomes 15). In
        // 24-hour mode, or with layTime hidden, the hour is kept.
        hour = (findCachedView(R.id.layTime) as LinearLayoutCompat).visibility.let {
            if(it == View.VISIBLE){
                if(!AppPreferences.preferences.getBoolean("is_24_format",true) && amPmValue == "PM"){
                    when(hour){
                        0,12->12
                        1->13
                        2->14
                        3->15
                        4->16
                        5->17
                        6->18
                        7->19
                        8->20
                        9->21
                        10->22
                        11->23
                        else->hour
                    }
                }else if(!AppPreferences.preferences.getBoolean("is_24_format",true) && amPmValue == "AM"){
                    viewModel.toAmHour(hour)
                }else{
                    hour
                }
            }else hour
        }


        (findCachedView(R.id.imageView1) as ImageView).apply {
            // Day images and accent colors are set first; the night branch below overwrites the
            // images for hours after 18 or before 6.
            setImageResource(R.drawable.ic_sun_black)
        }
        (findCachedView(R.id.imageView2) as ImageView).apply {
            setImageResource(R.drawable.clock1)
        }
        findCachedView(R.id.img1).apply {
            (this as AppCompatTextView).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.theme_accent
                )
            )
        }
        findCachedView(R.id.img2).apply {
            (this as AppCompatTextView).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.theme_accent
                )
            )
        }
        // The ranges overlap and the first match wins, so 8 gives 0.3, 10 gives 0.6, 12 and 16
        // give 0.9, 14 gives 1 and 21 gives 0.5. Hours 0 to 5, 22 and 23 fall to else and give 1.
        val alpha = when (hour) {
            in 6..8 -> 0.3f
            in 8..10 -> 0.6f
            in 10..12 -> 0.9f
            in 12..14 -> 1f
            in 14..16 -> 0.9f
            in 17..19 -> 0.6f
            in 19..21 -> 0.5f
            else -> 1f
        }
        (findCachedView(R.id.imageView2) as ImageView).apply {
            this.alpha = alpha
        }
        // Position of the sun/moon icon; night hours are shifted by 12
        var position = hour
        hour.run {
            if (this > 18 || this < 6) {
                    (findCachedView(R.id.imageView1) as ImageView).apply {
                        setImageResource(R.drawable.ic_crescant_black)
                    }
                    findCachedView(R.id.img1).apply {
                        (this as AppCompatTextView).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.theme_accent
                            )
                        )
                    }
                    findCachedView(R.id.img2).apply {
                        (this as AppCompatTextView).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.theme_accent
                            )
                        )
                    }

                    (findCachedView(R.id.imageView2) as ImageView).apply {
                        setImageResource(R.drawable.clock2)
                    }
                    // Inside this branch, hours 0 to 5 become 12 to 17 and hours 19 to 23 become 7
                    // to 11, so 3 gives 15 and 21 gives 9.
                    if (this in 0..17) {
                        position += 12
                    } else {
                        position -= 12
                    }
            }
        }
        // If the activity or its display is null, the metrics stay unfilled and the width is 0,
        // which puts every x target at 0.
        val metrics = DisplayMetrics()
        val display: Display? = activity?.display
        display?.getRealMetrics(metrics)
        metrics.widthPixels.also { screenWidth ->
            val location = IntArray(2)
            (findCachedView(R.id.imageView1) as ImageView).getLocationOnScreen(location)

            // Each hour moves the icon a twelfth of the screen width from the hour-6 spot, while y
            // rises 60 px per hour to -720 at 12 and falls back after. On a 1080 px screen,
            // position 9 gives x 270 and y -540, and position 15 gives x 810 and y -540.
            val targetX = ((position - 6) * (screenWidth / 12))
            val targetY = if (position > 12) (position % 12 - 12) * 60 else position * -60
            val animate = TranslateAnimation(
                lastX.toFloat(),
                targetX.toFloat(),
                lastY.toFloat(),
                targetY.toFloat()
            ).apply {
                setAnimationListener(object : Animation.AnimationListener{
                    override fun onAnimationStart(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        (findCachedView(R.id.imageView1) as ImageView).apply {
                            visibility = View.VISIBLE
                        }
                    }
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                })
            }
            // fillAfter keeps the icon at the end point after the 100 ms animation; the listener
            // above makes imageView1 visible once it ends.
            animate.apply {
                fillAfter = true
                duration = 100 // duration in millisecond
            }
            (findCachedView(R.id.imageView1) as ImageView).apply {
                startAnimation(animate)
            }
            // Stored so the next call animates from this spot.
            lastX = targetX
            lastY = targetY
        }
        // The AM/PM picker follows the adjusted hour: below 12 is AM (value 1), otherwise PM
        // (value 2).
        if (!skipNextUpdate) {
            amPmValue = if (hour < 12) "AM" else "PM"
            if(amPmValue == "AM"){
                (findCachedView(R.id.npAmPm) as NumberPicker).apply {
                    value = 1
                }
            }else{
                (findCachedView(R.id.npAmPm) as NumberPicker).apply {
                    value = 2
                }
            }
        } else skipNextUpdate = false
    }
    /**
     * Clears isClockReady. The label gets the "hh"-formatted hour in 12-hour mode and the "HH"
     * hour in 24-hour mode, while the clock view gets HOUR_OF_DAY.
     */
    fun syncPickersFromAlarm() {
        isClockReady = false
        // The formatted hour and minute strings are parsed to Int, so "07" becomes 7 before
        // reaching the label.
        val parsedHour = TimeFormatter.format(
            viewModel.alarmDetails.alarmTime.time,
            if (AppPreferences.preferences.getBoolean("is_24_format", true)) "HH" else "hh"
        ).toInt()
        val parsedMinute = TimeFormatter.format(
            viewModel.alarmDetails.alarmTime.time,
            "mm"
        ).toInt()
        updateTimeLabel(parsedHour, parsedMinute)

        (findCachedView(R.id.customClock) as CustomClockView).setTime(viewModel.alarmDetails.alarmTime[Calendar.HOUR_OF_DAY], parsedMinute)
    }

    /**
     * In 12-hour mode, an hour of 0 with AM shows as 12; the minute is zero-padded and the hour is
     * not. For example, hour 7 and minute 5 give "7 : 05 PM" in 12-hour mode and "7 : 05" in
     * 24-hour mode.
     */
    fun updateTimeLabel(hour: Int, minute: Int) {
        var hour = hour
        if(!AppPreferences.preferences.getBoolean("is_24_format",true)){
            if (hour == 0 && amPmValue=="AM") hour = 12
        }
        val timeText =   DecimalFormat("00").format(minute)
        val mainText = if(!AppPreferences.preferences.getBoolean("is_24_format",true)) {
            "$hour" + " : " + "$timeText" + " " + "$amPmValue"
        }else{
            "$hour" + " : " + "$timeText"
        }
        findCachedView(R.id.time).apply {
            (this as AppCompatTextView).text = mainText
        }
    }

}
