package app.tv.filter;

import app.recording.series.RecordKeyController;

/**
 * How the TV's content cards of a row look and act, filled in by the screen and handed to
 * {@link AdapterConfig}: the row's layout type (RowUtils.getLayoutType codes: 1 landscape,
 * 2 poster, 3 small landscape list, 5 logo, 7 card, 8 full bleed, 9 picture-in-picture landscape),
 * the record key handler of its cards, and the row's look.
 */
public class AdapterConfigBuilder {

    public final int layoutType;
    /** Handles the remote's record key on a focused card; null leaves the key alone. */
    public RecordKeyController tvRecordButtonPresenter;
    /** Compact cards show the title only. */
    public boolean compact;
    /** A filter row: its cards show their content line even when compact. */
    public boolean filterEnabled;
    /** Cards show every line they have (title and content line) and the focus effect. */
    public boolean showAll;
    /** The row's header title (a string resource id); 0 = no title. */
    public int titleResId;
    public boolean showHeader;
    /** The row takes the screen's whole width. */
    public boolean fullWidth;
    /** A style the cards are built with; 0 = the screen's theme. */
    public int styleRes;
    /** Expanded cards show the content line over two lines. */
    public boolean expanded;

    public AdapterConfigBuilder(int layoutType) {
        this.layoutType = layoutType;
    }
}
