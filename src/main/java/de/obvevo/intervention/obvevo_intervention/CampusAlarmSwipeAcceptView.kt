/*
 * Provides a slide-to-accept control: a rounded track with a centered label and a round thumb that
 * the user drags to the right. ACTION_DOWN is claimed in onInterceptTouchEvent or onTouchEvent,
 * which also asks every ancestor not to intercept, so scrolling parents cannot steal the drag.
 * Moves shift the thumb and fade the label. On release, the thumb either snaps back or, past 78%
 * of the travel, locks the control and calls onAccepted after a short delay. onLayout derives
 * thumb size, backgrounds, travel and label font size from the measured track, so dragging only
 * works after a layout pass.
 */
package de.obvevo.intervention.obvevo_intervention

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Wisch-Slider: Thumb nach rechts ziehen ruft [onAccepted] auf.
 */
class CampusAlarmSwipeAcceptView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * Invoked once, 140 ms after a successful swipe, through postDelayed on this view.
     */
    var onAccepted: (() -> Unit)? = null

    private val track: FrameLayout
    private val label: TextView
    private val thumb: FrameLayout

    /**
     * Travel in px from the resting position: track width minus thumb width minus 8 dp, never
     * negative. It stays 0 until the first layout, which blocks acceptance.
     */
    private var maxSwipeDistance = 0f
    /**
     * Raw screen X at touch down. Moves apply the raw delta to startTranslationX, so the thumb's
     * own translation does not skew the measurement.
     */
    private var startRawX = 0f
    private var startTranslationX = 0f
    /**
     * One-way flag; nothing resets it, so after acceptance the control stays locked.
     */
    private var accepted = false
    private var dragging = false
    /**
     * Current thumb side in px. It starts at a 48 or 56 dp default and is replaced after layout by
     * the track height minus 8 dp, at least 40 dp.
     */
    private var thumbSize = 0
    /**
     * Track height the backgrounds were last built for, so they are rebuilt only when the height
     * changes.
     */
    private var lastHeight = 0

    init {
        // This view must be clickable to receive the gesture, while every child is made
        // non-clickable so none of them consumes the touches.
        isClickable = true
        isFocusable = true

        track = FrameLayout(context).apply {
            isClickable = false
            isFocusable = false
        }

        label = TextView(context).apply {
            text = context.getString(R.string.campus_alarm_slider_label)
            setTextColor(0xFF2B2D42.toInt())
            gravity = Gravity.CENTER
            maxLines = 1
            isSingleLine = true
            includeFontPadding = false
            isClickable = false
            isFocusable = false
        }

        // Thumb mit Icon.
        thumb = FrameLayout(context).apply {
            elevation = 6f
            isClickable = false
            isFocusable = false
            val iv = android.widget.ImageView(context).apply {
                setImageResource(R.drawable.ic_gesture)
                scaleType = android.widget.ImageView.ScaleType.CENTER_INSIDE
                isClickable = false
                isFocusable = false
            }
            addView(iv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        track.addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Kompakter auf engen Phones, größer sonst.
        val config = resources.configuration
        val smallest = config.smallestScreenWidthDp
        // Narrow means portrait with a smallest width under 400 dp. Example: a 360 dp phone in
        // portrait gets a 48 dp thumb; in landscape or on a tablet it gets 56 dp.
        val isNarrowPhone = config.orientation == Configuration.ORIENTATION_PORTRAIT && smallest < 400
        thumbSize = dpToPx(if (isNarrowPhone) 48 else 56)
        addView(track, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Initiale Größe direkt setzen.
        val initialParams = LayoutParams(thumbSize, thumbSize)
        initialParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // Added after the track so the thumb draws on top. The START gravity pins translation 0 to
        // the left edge, and translationX alone moves it.
        addView(thumb, initialParams)
    }

    companion object {
        /**
         * The stroke is drawn only when a color is given and the width is positive; the width is
         * truncated to whole pixels.
         */
        fun createRoundedBackground(
            fillColor: Int,
            cornerRadius: Float,
            strokeColor: Int? = null,
            strokeWidth: Float = 0f
        ): GradientDrawable {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(fillColor)
            drawable.setCornerRadius(cornerRadius)
            if (strokeColor != null && strokeWidth > 0f) {
                drawable.setStroke(strokeWidth.toInt(), strokeColor)
            }
            return drawable
        }
    }

    // Ermittelt freien Platz rechts neben dem Thumb und stellt die Schriftgröße darauf ein.
    private fun fitLabelText() {
        // Returns until the track has a width. The left padding reserves the thumb width plus a
        // gap, so the text sits right of the resting thumb. The size shrinks in 0.5 sp steps from
        // 15 or 17 sp and stops at 11.5 or 13 sp even if the text still overflows.
        if (track.width <= 0) return
        val config = resources.configuration
        val smallest = config.smallestScreenWidthDp
        val isNarrow = config.orientation == Configuration.ORIENTATION_PORTRAIT && smallest < 400
        val gapDp = if (isNarrow) 8 else 12
        val paddingPx = dpToPx(gapDp)
        val leftPadding = thumb.width + paddingPx
        val rightPadding = paddingPx
        label.setPadding(leftPadding, 0, rightPadding, 0)
        // Kept at least 1, so the fit loop has a positive bound even when the padding exceeds the
        // track.
        val available = (track.width - leftPadding - rightPadding).coerceAtLeast(1)
        var size = if (isNarrow) 15f else 17f
        val minSize = if (isNarrow) 11.5f else 13f
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        val paint = label.paint
        val text = label.text?.toString() ?: ""
        while (size > minSize && paint.measureText(text) > available) {
            size -= 0.5f
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }
    }

    /**
     * Truncates: 8 dp at density 2.75 gives 22 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    private fun computeThumbSize(): Int {
        // Falls back to this view's height while the track has not been laid out; if both are 0,
        // the default size is returned.
        val trackHeight = if (track.height > 0) track.height else this.height
        if (trackHeight <= 0) {
            // Noch nicht gelayoutet: Standardgröße je nach Bildschirm.
            val config = resources.configuration
            val smallest = config.smallestScreenWidthDp
            val isNarrowPhone = config.orientation == Configuration.ORIENTATION_PORTRAIT && smallest < 400
            return dpToPx(if (isNarrowPhone) 48 else 56)
        }
        val paddingY = dpToPx(8)
        // Example at density 2: a 120 px track gives 120 - 16 = 104 px; a 70 px track gives 54,
        // which is raised to the 80 px minimum.
        val computed = trackHeight - paddingY
        val minSize = dpToPx(40)
        return if (computed < minSize) minSize else computed
    }

    /**
     * Calls every ancestor up to the root. The flag is set on touch down and cleared on release or
     * cancel.
     */
    private fun setParentIntercept(disallow: Boolean) {
        var p: ViewParent? = parent
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(disallow)
            p = p.getParent()
        }
    }

    /**
     * Claiming ACTION_DOWN here sends the rest of the gesture to onTouchEvent, even when the touch
     * lands on the thumb or the label. The drag state is set here because onTouchEvent then never
     * receives that DOWN.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (accepted) return false
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            setParentIntercept(true)
            dragging = true
            startRawX = ev.rawX
            startTranslationX = thumb.translationX
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Runs after the children are laid out, so track.height and track.width below reflect this
        // pass.
        super.onLayout(changed, left, top, right, bottom)
        val trackHeight = track.height
        if (trackHeight > 0 && trackHeight != lastHeight) {
            lastHeight = trackHeight
            track.background = createRoundedBackground(
                fillColor = 0x332B2D42,
                cornerRadius = trackHeight / 2f,
                strokeColor = 0x552B2D42,
                strokeWidth = dpToPx(1).toFloat()
            )
            thumb.background = createRoundedBackground(
                fillColor = 0xFFE63946.toInt(),
                cornerRadius = computeThumbSize() / 2f
            )
        }
        // When the size changes, requestLayout triggers another pass, in which this method runs
        // again. Until then, thumb.width below still holds the previous size.
        val desiredThumbSize = computeThumbSize()
        if (desiredThumbSize != thumbSize) {
            thumbSize = desiredThumbSize
            (thumb.layoutParams as LayoutParams).apply {
                width = thumbSize
                height = thumbSize
                thumb.requestLayout()
            }
        }
        maxSwipeDistance = (track.width - thumb.width - dpToPx(8)).coerceAtLeast(0).toFloat()
        if (!accepted) {
            // Keeps the thumb inside the travel after a resize. This is skipped after acceptance,
            // so the final snap animation is not disturbed.
            thumb.translationX = thumb.translationX.coerceIn(0f, maxSwipeDistance)
        }
        fitLabelText()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // After acceptance, every event is consumed so nothing reaches the control or passes
        // through.
        if (accepted) return true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                setParentIntercept(true)
                dragging = true
                startRawX = event.rawX
                startTranslationX = thumb.translationX
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Ignores moves that arrive without a preceding DOWN that started a drag.
                if (!dragging) return false
                val delta = event.rawX - startRawX
                thumb.translationX = (startTranslationX + delta).coerceIn(0f, maxSwipeDistance)
                // Progress runs from 0 to 1. The label alpha goes from 1 down to 0.15; halfway it
                // is 1 - 0.5 × 0.85 = 0.575.
                val progress = if (maxSwipeDistance <= 0f) 0f else thumb.translationX / maxSwipeDistance
                label.alpha = (1f - progress * 0.85f).coerceIn(0.15f, 1f)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!dragging) return false
                dragging = false
                setParentIntercept(false)
                // Example: 500 px of travel gives a 390 px threshold. A zero travel never accepts.
                val threshold = maxSwipeDistance * 0.78f
                if (maxSwipeDistance > 0f && thumb.translationX >= threshold) {
                    if (accepted) return true
                    accepted = true
                    setParentIntercept(false)
                    thumb.isEnabled = false
                    // Animates the remaining distance to the end of the track.
                    ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, maxSwipeDistance).apply {
                        duration = 120
                        start()
                    }
                    label.text = context.getString(R.string.campus_alarm_slider_accepted)
                    label.alpha = 1f
                    fitLabelText()
                    // The 140 ms delay lets the 120 ms snap finish before the callback runs.
                    postDelayed({ onAccepted?.invoke() }, 140)
                    return true
                }
                // Below the threshold, the thumb returns to 0 in 180 ms while the label fades back
                // to full alpha.
                ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, 0f).apply {
                    duration = 180
                    start()
                }
                label.animate().alpha(1f).setDuration(180).start()
                return true
            }
        }
        // Other actions, such as extra pointers, are not handled and fall through as unconsumed.
        return false
    }

}
