package alert;

import android.widget.Button;
import android.widget.LinearLayout;

public final class ButtonMargins {

    public static void applyButtonMargins(Button button) {
        int margin = (int) button.getResources().getDimension(2131165284);
        // -2 is WRAP_CONTENT for both sizes. The same margin goes on the left and right and none
        // on top or bottom, replacing any existing layout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(margin, 0, margin, 0);
        button.setLayoutParams(params);
    }
}
