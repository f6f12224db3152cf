package alert;

import android.widget.Button;
import android.widget.LinearLayout;

public final class ButtonMargins {

    public static void applyButtonMargins(Button button) {
        int margin = (int) button.getResources().getDimension(2131165284);
        // The same margin goes on the left and right and none on top or bottom, replacing any
        // existing layout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        button.setLayoutParams(params);
    }
}
