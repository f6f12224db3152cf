package com.symerex.client.connect.core

import alert.ErrorAlert
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import functions.Predicate2
import subtitle.Cue
import subtitle.EmphasisSpan
import subtitle.HorizontalSpan
import subtitle.SpanBundle
import subtitle.TextSpan
import support.Strings

/**
 * One class serves several callback roles. The kind value picks the branch taken in accept and
 * onErrorDismissed.
 */
class CoreHandler(val kind: Int) : Consumer2<Throwable?>, Predicate2<ProgramData>, ErrorAlert.ErrorListener, com.google.common.base.Function<Any, Any?> {

    companion object {
        @JvmStatic
        fun hashOf(seed: Int, factor: Int, list: List<*>): Int {
            // Example: list hash 10, seed 3 and factor 31 give (10 + 3) * 31 = 403. Int arithmetic
            // wraps on overflow.
            return (list.hashCode() + seed) * factor
        }

        @JvmStatic
        fun appendInt(value: Int, base: String?): String {
            // base must not be null. For example, appendInt(5, "id") gives "id5".
            return StringBuilder(base!!).append(value).toString()
        }

        @JvmStatic
        fun concat3(first: String?, second: String?, third: String?): String {
            // Null parts appear as the text "null" in Kotlin string templates.
            return "$first$second$third"
        }
    }

    /**
     * Rebuilds a Cue from a Bundle. Keys that are absent leave the builder's defaults in place.
     */
    override fun apply(arg0: Any) : Any? {
        val bundle = arg0 as Bundle
        val builder = Cue.Builder()
        val text: CharSequence? = bundle.getCharSequence(Cue.KEY_TEXT)
        if (text != null) {
            builder.text = text
            // Spans go onto a SpannableString copy of the text. Without a span list the plain text
            // is kept.
            val textPropertyList = bundle.getParcelableArrayList<Bundle>(Cue.KEY_SPANS)
            if (textPropertyList != null) {
                val builtText = SpannableString.valueOf(text)
                for (propertyBundle in textPropertyList) {
                    val start = propertyBundle.getInt(SpanBundle.KEY_START)
                    val end = propertyBundle.getInt(SpanBundle.KEY_END)
                    val flag = propertyBundle.getInt(SpanBundle.KEY_FLAGS)

                    // A missing type reads as -1 and, like any unlisted type, adds no span.
                    val propertyBundleType = propertyBundle.getInt(SpanBundle.KEY_TYPE, -1)

                    val propertyBundleValue = propertyBundle.getBundle(SpanBundle.KEY_PARAMS)
                    when (propertyBundleType) {
                        3 -> {
                            builtText.setSpan(HorizontalSpan(), start, end, flag)
                        }
                        2 -> {
                            // Types 1 and 2 need a params bundle, and a missing one throws. Type 1
                            // also requires a non-null weight.
                            val color = propertyBundleValue!!.getInt(EmphasisSpan.KEY_COLOR)
                            val red = propertyBundleValue.getInt(EmphasisSpan.KEY_RED)
                            val green = propertyBundleValue.getInt(EmphasisSpan.KEY_GREEN)
                            builtText.setSpan(EmphasisSpan(color, red, green), start, end, flag)
                        }
                        1 -> {
                            val weight = propertyBundleValue!!.getString(TextSpan.KEY_WEIGHT)
                            val style = propertyBundleValue.getInt(TextSpan.KEY_STYLE)
                            builtText.setSpan(TextSpan(weight!!, style), start, end, flag)
                        }
                    }
                }
                builder.text = builtText
            }
        }
        val alignment = bundle.getSerializable(Cue.KEY_ALIGNMENT)
        if (alignment != null) {
            // A value that is not a Layout.Alignment makes this cast throw ClassCastException.
            builder.alignment = alignment as Layout.Alignment
        }
        val otherAlignment = bundle.getSerializable(Cue.KEY_VERTICAL_ALIGNMENT)
        if (otherAlignment != null) {
            builder.verticalAlignment = otherAlignment as Layout.Alignment
        }
        // An in-memory bitmap takes priority. The byte array is decoded only when no bitmap is
        // present, and decodeByteArray returns null for bytes it cannot decode.
        val bitmap = bundle.getParcelable<Bitmap>(Cue.KEY_BITMAP)
        if (bitmap != null) {
            builder.bitmap = bitmap
        } else {
            val paddingInBytes = bundle.getByteArray(Cue.KEY_BITMAP_BYTES)
            if (paddingInBytes != null) {
                val decoded = BitmapFactory.decodeByteArray(paddingInBytes, 0, paddingInBytes.size)
                builder.bitmap = decoded
            }
        }
        // Position and anchor are set only as a pair; one without the other is ignored. Text size
        // and its type below follow the same rule.
        if (bundle.containsKey(Cue.KEY_POSITION)
            && bundle.containsKey(Cue.KEY_POSITION_ANCHOR)) {
            val widthPercent = bundle.getFloat(Cue.KEY_POSITION)
            val padding = bundle.getInt(Cue.KEY_POSITION_ANCHOR)
            builder.position = widthPercent
            builder.positionAnchor = padding
        }
        if (bundle.containsKey(Cue.KEY_LINE)) {
            builder.line = bundle.getInt(Cue.KEY_LINE)
        }
        if (bundle.containsKey(Cue.KEY_LINE_HEIGHT)) {
            builder.lineHeight = bundle.getFloat(Cue.KEY_LINE_HEIGHT)
        }
        if (bundle.containsKey(Cue.KEY_LINE_ANCHOR)) {
            builder.lineAnchor = bundle.getInt(Cue.KEY_LINE_ANCHOR)
        }
        if (bundle.containsKey(Cue.KEY_TEXT_SIZE)
            && bundle.containsKey(Cue.KEY_TEXT_SIZE_TYPE)) {
            val sizePercent = bundle.getFloat(Cue.KEY_TEXT_SIZE)
            val scaleRatio = bundle.getInt(Cue.KEY_TEXT_SIZE_TYPE)
            builder.textSize = sizePercent
            builder.textSizeType = scaleRatio
        }
        if (bundle.containsKey(Cue.KEY_SIZE)) {
            val padding = bundle.getFloat(Cue.KEY_SIZE)
            builder.size = padding
        }
        if (bundle.containsKey(Cue.KEY_SHEAR_DEGREES)) {
            builder.shearDegrees = bundle.getFloat(Cue.KEY_SHEAR_DEGREES)
        }
        if (bundle.containsKey(Cue.KEY_WINDOW_COLOR)) {
            builder.windowColor = bundle.getInt(Cue.KEY_WINDOW_COLOR)
            builder.windowColorSet = true
        }
        // This check runs after the colour check. Unless the bundle's set flag is true,
        // windowColorSet ends up false even when a window colour was read.
        if (!bundle.getBoolean(Cue.KEY_WINDOW_COLOR_SET, false)) {
            builder.windowColorSet = false
        }
        if (bundle.containsKey(Cue.KEY_BACKGROUND_COLOR)) {
            builder.backgroundColor = bundle.getInt(Cue.KEY_BACKGROUND_COLOR)
        }
        if (bundle.containsKey(Cue.KEY_SCALE)) {
            builder.scale = bundle.getFloat(Cue.KEY_SCALE)
        }
        return builder.build()
    }

    /**
     * Only logs, with the message chosen by kind. Any unlisted kind falls through to the EPG clock
     * message.
     */
    override fun accept(throwable: Throwable?) {
        when (kind) {
            0 -> {
                AppLogger.getInstance().debug("v", "unable to fetch programData while posting recent for OTT!!")
            }
            2 -> {
                // A null throwable is logged with an empty message.
                AppLogger.getInstance().error("o0", "Error encountered while fetching sharedRef data: %s",
                    if (throwable != null) throwable.message else ""
                )
            }
            6 -> {
                AppLogger.getInstance().error("B", Strings.concat(
                    "Failed to load next batch with error: ",
                    throwable
                ))
            }
            7 -> {
                // Kind 7 logs nothing unless the error is a MobiErrorException.
                if (throwable is MobiErrorException) {
                    AppLogger.getInstance().error("EulaActivity", "ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: {}", throwable.getErrorMessage())
                }
            }
            9 -> {
                AppLogger.getInstance().debug("b", Strings.concat(
                    "Failed to load series landscape image.",
                    throwable
                ))
            }
            11 -> {
                // Kind 11 requires a non-null throwable.
                AppLogger.getInstance().error("c", "Failed to load inline view {}", throwable!!.message)
            }
            else -> {
                AppLogger.getInstance().error("g", Strings.concat(
                    "Failed to update EPG Clock with error: ",
                    throwable
                ))
            }
        }
    }

    override fun onErrorDismissed(type: ErrorType?) {
        when (kind) {
            // Kind 3 only logs the dismissal. Every other kind stops the app, either through the
            // lifecycle pause or by shutting down and broadcasting a close.
            3 -> {
                LoginController.logErrorAlertDismissed(type)
            }
            else -> {
                if (DefaultOptions.getInstance().shouldKillAppOnError()) {
                    val appLifecycle = AppManager.getAppLifecycle()
                    AppLifecycle.onPause(appLifecycle, null, 3)
                } else {
                    AppManager.getAppLifecycle().appController.shutdown()
                    ClientUtils.sendCloseAppBroadcast()
                }
            }
        }
    }

    override fun test(program: ProgramData?): Boolean {
        val contentData = ContentDataMapper.fromProgram(program)
        // Passes only catch-up programs whose suspension time has not passed and whose content is
        // not restricted. program must not be null.
        return program!!.is_catchup_enabled
                && program.suspension_time >= TimeUtils.currentTime()
                && !contentData.isRestricted()
    }
}
