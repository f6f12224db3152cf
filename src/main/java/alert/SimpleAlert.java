package alert;

/**
 * Plain alert built from SimpleAlertBuilder.
 */
public final class SimpleAlert extends AlertDialogBase {

    public SimpleAlert(AlertBuilder builder) {
        super(builder);
    }

    @Override
    public boolean isDeferrable() {
        return true;
    }

    public void onPrepare() {
        // Overwrites the shared TAG for every alert type.
        TAG = SimpleAlert.class.getSimpleName();
    }

    public static final class SimpleAlertBuilder extends AlertBuilder {

        public AlertDialogBase build() {
            return new SimpleAlert(this);
        }

        public final void makeNonCancelable() {
            // A non-cancelable alert must not auto-dismiss either, so both are cleared together.
            this.cancelable = false;
            this.autoDismiss = false;
        }

        /**
         * Pass -1 to omit a button. The ids must respect the order checked in validateButtons, or
         * build throws.
         */
        public final void setButtons(int positive, int neutral, int negative) {
            this.positiveButtonTextId = positive;
            this.neutralButtonTextId = neutral;
            this.negativeButtonTextId = negative;
        }

        /** Whether the alert shows its code (set through errorCode); false leaves the code out. */
        public boolean showErrorCode = true;

        /** The title as a string resource id (the media alerts' name for titleId). */
        public int getTitleRes() {
            return titleId;
        }

        public void setTitleRes(int titleRes) {
            this.titleId = titleRes;
        }

        /** The message as a string resource id (the media alerts' name for messageId). */
        public int getMessageRes() {
            return messageId;
        }

        public void setMessageRes(int messageRes) {
            this.messageId = messageRes;
        }

        /** The code told to the user with the alert (the media alerts' name for code). */
        public String getErrorCode() {
            return code;
        }

        public void setErrorCode(String errorCode) {
            setCode(errorCode);
        }

        /** The one default button: the positive OK button, no neutral or negative one. */
        public void setDefaultButtons() {
            setButtons(2132018304, -1, -1);
        }

        /** A blocking alert can be neither cancelled nor dismissed on its own (makeNonCancelable). */
        public boolean getBlocking() {
            return !cancelable && !autoDismiss;
        }

        public void setBlocking(boolean blocking) {
            if (blocking) {
                makeNonCancelable();
            } else {
                this.cancelable = true;
                this.autoDismiss = true;
            }
        }

        /** Told with the dialog once it shows (the media alerts' name for resultListener). */
        public AlertDialogBase.ResultListener getShowListener() {
            return resultListener;
        }

        public void setShowListener(AlertDialogBase.ResultListener showListener) {
            this.resultListener = showListener;
        }

        @Override
        protected void applyAliases() {
            super.applyAliases();
            if (!showErrorCode) {
                this.code = null;
            }
        }

        /** The title as a string resource id (the recording alerts' name for titleId). */
        public int getTitleResId() {
            return titleId;
        }

        public void setTitleResId(int titleResId) {
            this.titleId = titleResId;
        }

        /** Marks an alert that warns of something that cannot be undone (a permanent delete). */
        public boolean warning;

        /** The name the alert is reported under when it shows. */
        public String analyticsTag;

        /** Shows the alert (showAlert). */
        public final void show() {
            showAlert();
        }
    }
}
