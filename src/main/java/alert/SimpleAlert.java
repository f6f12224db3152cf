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
    }
}
