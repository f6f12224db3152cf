/*
 * A PIN challenge dialog that sends the entered PIN to parentalControlsUseCase.verifyPinAndNotify
 * together with pinHelper, and shows a content-rating warning when contentRating is set. onCreate
 * fixes the call order: it sets the layout, runs initViews, and only then creates pinHelper. On
 * Fire TV, initViews saves the owner activity's requested orientation and forces user portrait,
 * and onBackPressed restores it. Backing out also reports false to ownerDialog.
 */
package app.pin;

import app.alerts.ViewClickHandler;
import app.disk.LocalizedStrings;
import app.dispatch4.DispatchRunnable;
import playback2.CancelCallback;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.util.StringUtils;

/**
 * Popup dialog for challenging the PIN.
 */
public final class PinChallengeDialog extends BasePinActivity {

    /**
     * Read only by initViews, which runs inside onCreate, so it must be set before the dialog is
     * created; null or empty hides the rating line.
     */
    public String contentRating;

    public DispatchRunnable pinHelper;
    /**
     * Written in initViews and read back in onBackPressed, in both places only on Fire TV with a
     * non-null owner activity.
     */
    public int savedOrientation;
    /**
     * Receives onResult(false, null) when the user backs out; when null, nothing is notified.
     */
    public CancelCallback ownerDialog;

    @Override
    public String getTitle() {
        return("PIN Challenge");
    }

    /**
     *
     * @param pin The pin that was entered
     */
    @Override
    public void submitPin(String pin) {
        // pendingRequest keeps the verification request. pinHelper is only assigned at the end of
        // onCreate, so a submit before then passes null.
        pendingRequest = parentalControlsUseCase.verifyPinAndNotify(pin, pinHelper);
    }

    @Override
    public void initViews() {
        super.initViews();

        // The current orientation is captured before portrait is forced, so onBackPressed can put
        // the owner activity back as it was.
        if (AppManager.isFireTv() && getOwnerActivity() != null) {
            savedOrientation = getOwnerActivity().getRequestedOrientation();
            getOwnerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        LocalizedStrings strings = AppManager.dependencyProvider.getLocalizedStrings();
        String contentDesc = strings.resolveString(R.string.a11y_pin) +
            " " + strings.resolveString(R.string.a11y_dialog);
        parentalCheckTitleTextView.setContentDescription(contentDesc);

        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_stroke), PorterDuff.Mode.MULTIPLY);

        // Content rating
        TextView contentRatingTextView = (TextView)findViewById(R.id.pin_content_rating_text);

        // With a rating, contentRating is passed paired with the {CONTENT_RATING} token of the
        // warning string. With null or empty, the text view is set to GONE rather than left blank.
        if(StringUtils.isNotEmpty(contentRating)){
            String contentRatingText = strings.formatWithReplacements(R.string.pin_content_warning,
                    ImmutableMap.of(contentRating, "{CONTENT_RATING}"));

            contentRatingTextView.setText(contentRatingText);
        }
        else{
            contentRatingTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindCloseButton() {
        findViewById(R.id.pin_close_btn).setOnClickListener(
            new ViewClickHandler(this, 14));
    }

    @Override
    public void onBackPressed() {
        // The progress spinner is hidden, the orientation restored and the owner told of the
        // failure, all before the base back handling runs.
        hideProgress();

        if (AppManager.isFireTv() && getOwnerActivity() != null) {
            getOwnerActivity().setRequestedOrientation(savedOrientation);
        }

        if (ownerDialog != null) {
            ownerDialog.onResult(false, null);
        }

        super.onBackPressed();
    }

    public PinChallengeDialog(Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_general);
        // Must follow setContentView, because initViews looks its views up by id in that layout.
        initViews();

        pinHelper = new DispatchRunnable(this, 15);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Runs each time the window regains focus, so the keyboard reopens, for example after
            // another window covered the dialog.
            pinEntryView.showKeyboard();
        }
    }

}
