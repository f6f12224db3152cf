/*
 * Shows a whole-second countdown as text and tells a listener when it starts, reaches zero or is
 * cancelled. startCountdown resets the count and runs a one-second Rx interval whose ticks call
 * tick on the main thread to lower and redraw it. The text comes from the text provider when one
 * is set, else it is the bare number.
 */
package com.symerex.client.connect.core.postroll

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import postroll.ErrorLogger

/**
 * Text view which counts down from a start value (15 seconds by default) and then calls a listener when it hits zero.
 */
class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    var listener: CountdownListener? = null
    var textProvider: CountdownTextProvider? = null

    /**
     * How long the countdown should be.
     */
    var countdownStartSeconds: Int = 15
        private set

    var currentCountdownSeconds = 15

    /**
     * textProvider is still null here, so the first text shown is the plain number.
     */
    init {
        setTextForCountdown(currentCountdownSeconds)
    }

    private var countdownSubscription: Disposable? = null

    fun setCountdownStart(value: Int) {
        countdownStartSeconds = value
        currentCountdownSeconds = value
        setTextForCountdown(value)
    }

    /**
     * Does nothing, and calls no listener, when no countdown is running.
     */
    fun cancelCountdown() {
        countdownSubscription?.let {
            it.dispose()
            countdownSubscription = null
            listener?.onCountdownCancelled()
        }
    }

    fun startCountdown() {
        setTextForCountdown(countdownStartSeconds)
        currentCountdownSeconds = countdownStartSeconds

        // Stops any running interval so two never tick at once; the cancel listener runs after the
        // text reset above.
        cancelCountdown()
        countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tick() }, ErrorLogger)
        listener?.onCountdownStarted()
    }

    /**
     * Returns true while seconds remain; the tick that reaches zero calls onCountdownFinished and
     * returns false, as does any later tick. From 2: shows 1 and returns true, then shows 0,
     * finishes and returns false.
     */
    fun tick(): Boolean {
        if (currentCountdownSeconds > 0) {
            currentCountdownSeconds--
            setTextForCountdown(currentCountdownSeconds)

            val listener = this.listener
            if (currentCountdownSeconds == 0) {
                listener?.onCountdownFinished()
            } else {
                return true
            }
        }
        return false
    }

    private fun setTextForCountdown(value: Int) {
        val sb = textProvider?.formatText(value)
        if (sb != null) {
            setText(sb, TextView.BufferType.SPANNABLE)
        } else {
            setText(value.toString(), TextView.BufferType.NORMAL)
        }
    }

    interface CountdownListener {
        fun onCountdownStarted()
        fun onCountdownFinished()
        fun onCountdownCancelled()
    }

    interface CountdownTextProvider {
        fun formatText(seconds: Int): SpannableStringBuilder
    }
}
