package app.rows;

import androidx.leanback.widget.DiffCallback;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.Objects;

/**
 * Compares the old and new items of a row when its adapter's items are replaced
 * (ArrayObjectAdapter.setItems): content items are the same item when their ids match, other
 * items when they are equal; an item is unchanged when it is equal to the new one.
 */
public final class ContentDiffCallback extends DiffCallback<Object> {

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof ContentData && newItem instanceof ContentData) {
            String oldId = ((ContentData) oldItem).id;
            return oldId != null && oldId.equals(((ContentData) newItem).id);
        }
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return Objects.equals(oldItem, newItem);
    }
}
