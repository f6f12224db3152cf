/*
 * A navigation bar item view that supplies its own layout and default-margin resources. When
 * measured with an unspecified height, it grows to at least the height in the spec.
 */
package app.navigation;

import android.content.Context;
import android.view.View;

import com.google.android.material.navigation.NavigationBarItemView;

public final class CustomNavigationBarItemView extends NavigationBarItemView {

    public CustomNavigationBarItemView(Context context) {
        super(context);
    }

    @Override
    public final int getItemDefaultMarginResId() {
        return 2131166597;
    }

    @Override
    public final int getItemLayoutResId() {
        return 2131624265;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED, where the size is only a hint. For example, measured
        // 40 with size 56 becomes 56, while the width and its state are kept.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
            setMeasuredDimension(getMeasuredWidthAndState(), Math.max(getMeasuredHeight(), View.MeasureSpec.getSize(heightMeasureSpec)));
        }
    }
}
