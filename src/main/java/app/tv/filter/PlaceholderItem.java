package app.tv.filter;

import androidx.leanback.widget.Row;

/**
 * The empty last row of a TV details page ({@link PlaceholderPresenter} draws it): it gives the
 * rows above room to scroll up to the top of the screen, and never takes focus.
 */
public class PlaceholderItem extends Row {
}
