package app.tv.filter;

/**
 * A row of text in the TV manage-recordings list (a notice or a usage line), drawn by
 * LabelPresenter: bold for notices, with a checkmark when checked.
 */
public class LabelItem extends androidx.leanback.widget.Row {
	public final String text;
	public final boolean bold;
	public final boolean checked;

	public LabelItem(String text, boolean bold, boolean checked) {
		super();
		this.text = text;
		this.bold = bold;
		this.checked = checked;
	}
}
