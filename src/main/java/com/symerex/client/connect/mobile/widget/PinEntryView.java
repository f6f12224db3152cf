/*
 * Draws a PIN entry field as a row of underlined cells, with one mask character over each cell
 * that has a typed character. The typed text itself is never drawn. The two constructors that take
 * attributes run applyAttributes, which scales the spacing fields by screen density and reads
 * android:maxLength and android:textColor. The one-argument constructor only builds linePaint
 * through setLineColor. onDraw recomputes cellWidth from the current view size on every pass, and
 * the setters rebuild the mask string or paint and then call invalidate so the next pass uses the
 * new values.
 */
package com.symerex.client.connect.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import selection.SelectionActionModeCallback;

import com.symerex.client.util.StringUtils;

public class PinEntryView extends AppCompatEditText {
    /**
     * Gap between neighbouring cells; density-scaled only by applyAttributes.
     */
    public float cellSpacing = 20.0f;
    public float cellWidth;
    /**
     * Default line colour; applyAttributes uses the same value as the fallback when
     * android:textColor is absent.
     */
    public int lineColor = -7829368;
    /**
     * Shared by line and mask drawing, so both use the same colour, stroke width and text
     * settings.
     */
    public Paint linePaint;
    public float lineWidth = 1.0f;
    public int maxLength = 4;
    /**
     * Single unit that getMaskChars repeats maxLength times to build maskText.
     */
    public String maskString = "\u25cf";
    public String maskText = "\u25cf";
    /**
     * Distance the mask baseline sits above the underline.
     */
    public float textOffset = 16.0f;

    public interface OnPinEnteredListener
    {
    }

    public PinEntryView(Context context) {
        super(context);
        setLineColor(this.lineColor);
    }

    /**
     * Called only by the two constructors that take attributes. It multiplies the dp fields in
     * place, so a second call would scale them twice. With the one-argument constructor these
     * fields stay in raw pixels and linePaint is built by setLineColor.
     */
    public final void applyAttributes(Context context, AttributeSet attributeSet) {
        float density = context.getResources().getDisplayMetrics().density;
        this.lineWidth *= density;
        setBackgroundResource(0);
        this.cellSpacing *= density;
        this.textOffset *= density;
        // Falls back to 4 cells when the layout gives no android:maxLength.
        this.maxLength = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        this.lineColor = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", -7829368);
        // maskString starts non-empty, so maskText is normally rebuilt here to hold one copy per
        // cell.
        if (StringUtils.isNotEmpty(this.maskString)) {
            this.maskText = getMaskChars();
        }
        // Copying the TextView's own paint lets the mask glyphs use the field's text size and
        // typeface.
        Paint paint = new Paint(getPaint());
        this.linePaint = paint;
        paint.setStrokeWidth(this.lineWidth);
        this.linePaint.setColor(this.lineColor);
        super.setCustomSelectionActionModeCallback(new SelectionActionModeCallback());
    }

    /**
     * With maxLength 4 and mask "ab", this returns "abababab"; maxLength 0 or less gives an empty
     * string.
     */
    private String getMaskChars() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.maxLength; i++) {
            sb.append(this.maskString);
        }
        return sb.toString();
    }

    @Override // android.widget.TextView, android.view.View
    public final void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingRight();
        float paddingLeft = getPaddingLeft();
        float spacing = this.cellSpacing;
        int count = this.maxLength;
        // Splits the content width evenly after removing the gaps: width 400 px, no padding,
        // spacing 20, count 4 gives (400 - 60) / 4 = 85.
        this.cellWidth = ((width - paddingLeft) - (spacing * (count - 1))) / count;
        int left = getPaddingLeft();
        int height = getHeight() - getPaddingBottom();
        int length = getText().length();
        float[] widths = new float[length];
        // Measures the typed characters with the view's paint. Only widths[0] is read below, and
        // only when at least one character exists.
        getPaint().getTextWidths(getText(), 0, length, widths);
        for (int index = 0; index < this.maxLength; index++) {
            float x = (float) left;
            float y = (float) height;
            // The underline spans one cell at the bottom edge inside the padding.
            canvas.drawLine(x, y, this.cellWidth + x, y, this.linePaint);
            if (getText().length() > index) {
                // Draws only the index-th character of maskText, centred on the cell by half the
                // first typed character's width and lifted by textOffset.
                canvas.drawText(this.maskText, index, index + 1, ((this.cellWidth / 2.0f) + x) - (widths[0] / 2.0f), y - this.textOffset, this.linePaint);
            }
            // Truncation to int happens on each step, so with the 85/20 example cells start at 0,
            // 105, 210 and 315.
            left = (int) (this.cellWidth + this.cellSpacing + x);
        }
    }

    @Override // android.widget.TextView
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    /**
     * The new paint picks up the current lineWidth, which is raw pixels unless applyAttributes has
     * already scaled it.
     */
    public void setLineColor(int color) {
        this.lineColor = color;
        Paint paint = new Paint(getPaint());
        this.linePaint = paint;
        paint.setStrokeWidth(this.lineWidth);
        this.linePaint.setColor(this.lineColor);
        invalidate();
    }

    public void setMask(String mask) {
        this.maskString = mask;
        this.maskText = getMaskChars();
        invalidate();
    }

    /**
     * Changes both the number of cells onDraw lays out and the length of the mask string.
     */
    public void setMaxPinLength(int length) {
        this.maxLength = length;
        this.maskText = getMaskChars();
        invalidate();
    }
    public void setOnPinEnteredListener(PinEntryView.OnPinEnteredListener onPinEnteredListener) {
    }

    public PinEntryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(context, attributeSet);
    }

    public PinEntryView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyAttributes(context, attributeSet);
    }
}
