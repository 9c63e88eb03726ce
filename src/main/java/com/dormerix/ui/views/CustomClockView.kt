package com.dormerix.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

/**
 * An analog clock: an hour and a minute hand drawn over the view's background, the clock face.
 * With free hand allowed a finger drags the hand whose tip is nearer; turning the minute hand past 12
 * moves the hour on or back. A tap that moves no hand is reported as a time click.
 */
class CustomClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface OnTimeUpdateListener {
        fun onTimeUpdate(hour: Int, min: Int, sec: Int)
    }

    interface OnTimeClickListener {
        fun onTimeClick()
    }

    /** Minutes since midnight, so hour runs 0 to 23. */
    private var dayMinutes = 0
    val hour: Int get() = dayMinutes / 60
    val minute: Int get() = dayMinutes % 60

    private var isAllowFreeHand = false
    private var isMinuteHandTaken = false
    private var isMoved = false
    private var onTimeUpdateListener: OnTimeUpdateListener? = null
    private var onTimeClickListener: OnTimeClickListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        strokeCap = Paint.Cap.ROUND
    }

    fun setTime(hour: Int, minute: Int) {
        dayMinutes = Math.floorMod(hour * 60 + minute, DAY_MINUTES)
        invalidate()
    }

    fun setIsAllowFreeHand(isAllow: Boolean) {
        isAllowFreeHand = isAllow
    }

    fun getAmPm(): String = if (hour >= 12) " PM" else " AM"

    fun setOnTimeUpdateListener(listener: OnTimeUpdateListener) {
        onTimeUpdateListener = listener
    }

    fun setOnTimeClickListener(listener: OnTimeClickListener) {
        onTimeClickListener = listener
    }

    /** Angles are in degrees clockwise from 12. */
    private fun hourHandAngle() = (dayMinutes % 720) / 2.0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = min(width, height) / 2f
        drawHand(canvas, hourHandAngle(), radius * HOUR_HAND, radius * 0.07f)
        drawHand(canvas, minute * 6.0, radius * MINUTE_HAND, radius * 0.04f)
    }

    private fun drawHand(canvas: Canvas, angle: Double, length: Float, thickness: Float) {
        val radians = Math.toRadians(angle)
        paint.strokeWidth = thickness
        canvas.drawLine(width / 2f, height / 2f, width / 2f + length * sin(radians).toFloat(),
            height / 2f - length * cos(radians).toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val angle = (Math.toDegrees(atan2((event.x - width / 2f).toDouble(),
            (height / 2f - event.y).toDouble())) + 360) % 360
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isMoved = false
                isMinuteHandTaken = distanceToTip(event, minute * 6.0, MINUTE_HAND) <=
                    distanceToTip(event, hourHandAngle(), HOUR_HAND)
                if (isAllowFreeHand) parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> if (isAllowFreeHand) {
                val change = if (isMinuteHandTaken) {
                    wrap(Math.floorMod(Math.round(angle / 6).toInt(), 60) - minute, 60)
                } else {
                    val hourOnDial = floor(((angle - minute / 2.0 + 360) % 360 + 15) / 30).toInt() % 12
                    wrap(hourOnDial - hour % 12, 12) * 60
                }
                if (change != 0) {
                    isMoved = true
                    setTime(0, dayMinutes + change)
                    onTimeUpdateListener?.onTimeUpdate(hour, minute, 0)
                }
            }
            MotionEvent.ACTION_UP -> if (!isMoved) {
                performClick()
                onTimeClickListener?.onTimeClick()
            }
        }
        return true
    }

    /** How far the touch is from the tip of a hand at that angle and of that share of the radius. */
    private fun distanceToTip(event: MotionEvent, angle: Double, length: Float): Double {
        val radians = Math.toRadians(angle)
        val tip = min(width, height) / 2f * length
        return Math.hypot(event.x - width / 2f - tip * sin(radians), height / 2f - event.y - tip * cos(radians))
    }

    /** A change on a dial of [size] steps, taken the short way round. */
    private fun wrap(change: Int, size: Int) = Math.floorMod(change + size / 2, size) - size / 2

    companion object {
        private const val DAY_MINUTES = 24 * 60

        /** Hand lengths, as shares of the radius. */
        private const val HOUR_HAND = 0.5f
        private const val MINUTE_HAND = 0.8f
    }
}
