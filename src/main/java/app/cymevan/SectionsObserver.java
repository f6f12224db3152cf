/*
 * Applies each TileSection from a section load to the host SectionsBaseFragment's sections list
 * and rows. A known key is replaced and its row diffed while it still has items, or removed once
 * it has none. An unknown key with items is inserted at a position derived from pendingSections,
 * and unknown empty sections are dropped. Focus stays on the same row across inserts and removals,
 * and a DrmSessionTask is posted after each insert. onSubscribe stores the disposable on the host
 * so a later load or onDestroy can cancel it.
 */
package app.cymevan;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import app.aggregator.tiles.TileSection;
import app.drm2.DrmSessionTask;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.recording.RecordingManager;

import java.util.Collections;
import java.util.Iterator;

public final class SectionsObserver implements Observer {
    public final SectionsBaseFragment host;

    public SectionsObserver(SectionsBaseFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onComplete() {
        // Pushes an empty status to statusMessages, which notifies the FragmentUpdateObserver
        // registered in the host's onCreate, then hides the loading indicator.
        this.host.viewModel.statusMessages.setValue("");
        this.host.setLoadingVisible(false);
    }

    @Override
    public final void onNext(Object item) {
        TileSection section = (TileSection) item;
        SectionsBaseFragment sectionsFragment = this.host;
        CymeVanModule cymeVanModule = sectionsFragment.inlinePlayer;
        // Drop the inline preview when its recording no longer exists.
        if (!(cymeVanModule.contentData == null || cymeVanModule.contentData.recording == null || RecordingManager.getRecording(cymeVanModule.contentData.recording.id) != null)) {
            cymeVanModule.dismiss();
        }
        TileSection existing = null;
        int index = -1;
        // Finds the held section with the same key and its index; index stays -1 when there is
        // none.
        Iterator iterator = sectionsFragment.sections.iterator();
        while (iterator.hasNext()) {
            TileSection candidate = (TileSection) iterator.next();
            if (candidate.key.equals(section.key)) {
                existing = candidate;
                index = sectionsFragment.sections.indexOf(candidate);
                break;
            }
        }
        // A new section is added only if it has items and its key is in pendingSections. It is
        // placed after the present sections that come before it there.
        if (existing == null) {
            if (section.hasItems()) {
                Iterator pendingIterator = sectionsFragment.pendingSections.iterator();
                int pendingIndex = -1;
                while (pendingIterator.hasNext()) {
                    TileSection pending = (TileSection) pendingIterator.next();
                    if (pending.key.equals(section.key)) {
                        pendingIndex = sectionsFragment.pendingSections.indexOf(pending);
                        break;
                    }
                }
                if (pendingIndex != -1) {
                    // Turns the pendingSections index into an index in sections.
                    pendingIndex = insertPosition(sectionsFragment, pendingIndex);
                    int focusedIndex = sectionsFragment.modules.getRowsSupportFragment().getSelectedPosition();
                    // The focused row's adapter is captured before the insert, while the indexes
                    // still point at it.
                    androidx.leanback.widget.ArrayObjectAdapter focusedRow = sectionsFragment.getRowAt(focusedIndex);
                    sectionsFragment.sections.add(pendingIndex, section);
                    boolean addFullBleedRow = sectionsFragment.addFullBleedRow(section);
                    boolean addButtonRow = sectionsFragment.addButtonRow(section);
                    if (!addFullBleedRow && !addButtonRow) {
                        // Full-bleed and button rows were already appended by their helpers; only
                        // other templates get a row from recycledViewPool, placed at pendingIndex.
                        sectionsFragment.rowsAdapter.add(pendingIndex, sectionsFragment.recycledViewPool.createRow(section, sectionsFragment.navigationTracker));
                    }
                    // A row inserted above the focused one moves the focus index down.
                    if (focusedIndex > pendingIndex) {
                        // Focus on row 2 with an insert at 1 becomes 3; an insert at 2 leaves it
                        // at 2, the index the new row now takes.
                        focusedIndex++;
                    }
                    // When the new row took the focused index, the task runs after 100 ms;
                    // otherwise it runs at once.
                    sectionsFragment.mainHandler.postDelayed(new DrmSessionTask(sectionsFragment, focusedIndex, focusedRow), (long) (focusedIndex == pendingIndex ? 100 : 0));
                }
            }
        } else if (section.hasItems()) {
            // replaceAll matches by equals and returns true only if something was replaced; the
            // row's items are then diffed with ContentDiffCallback instead of being rebuilt.
            if (Collections.replaceAll(sectionsFragment.sections, existing, section)) {
                androidx.leanback.widget.ArrayObjectAdapter existingRow = sectionsFragment.getRowAt(index);
                if (existingRow != null) {
                    existingRow.setItems(section.items, new app.rows.ContentDiffCallback());
                }
            }
        } else {
            // A held section that now has no items loses both its entry in sections and its row at
            // the same index.
            int focusedIndex = sectionsFragment.modules.getRowsSupportFragment().getSelectedPosition();
            androidx.leanback.widget.ArrayObjectAdapter focusedRow = sectionsFragment.getRowAt(focusedIndex);
            sectionsFragment.sections.remove(index);
            sectionsFragment.rowsAdapter.remove(sectionsFragment.rowsAdapter.get(index));
            // If the removed row was not the focused one, focus is set back onto the same row, so
            // focus 3 with row 1 removed becomes 2; a playable focused item then has its inline
            // player dismissed and refreshed.
            if (index != focusedIndex) {
                if (focusedIndex > index) {
                    focusedIndex--;
                }
                sectionsFragment.modules.getRowsSupportFragment().setSelectedPosition(focusedIndex, false);
                if (sectionsFragment.isFocusedItemPlayable(focusedRow)) {
                    sectionsFragment.inlinePlayer.dismiss();
                    sectionsFragment.inlinePlayer.refresh();
                }
            }
        }
    }

    /**
     * Counts the held sections whose key occurs in pendingSections before pendingIndex. With
     * pending keys a,b,c,d and held a,c, inserting d (pending index 3) gives 2, and inserting b
     * (index 1) gives 1, between a and c.
     */
    private static int insertPosition(SectionsBaseFragment fragment, int pendingIndex) {
        int position = 0;
        for (Object present : fragment.sections) {
            TileSection presentSection = (TileSection) present;
            for (int i = 0; i < pendingIndex; i++) {
                if (((TileSection) fragment.pendingSections.get(i)).key.equals(presentSection.key)) {
                    position++;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public final void onError(Throwable e) {
        // The failure is only logged; rows already shown stay, and no error view is shown here.
        this.host.setLoadingVisible(false);
        AppLogger.getInstance().logFormatted("e", "Error occurs on loadSections() : {}", e);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Stored on the host so loadAllSections and onDestroy can dispose it.
        this.host.loadDisposable = disposable;
    }
}
