/*
 * An RxJava observer that rebuilds the owning fragment's rows from a stream of tile sections. The
 * first item clears the owner's pending sections, sections and rows adapter and hides loading, so
 * a reload replaces the old rows instead of appending. Each section with items becomes a
 * full-bleed row, a button row or a pooled presenter row, and the first such section can set the
 * rows fragment's alignment. On completion with no items the old rows are also cleared; both error
 * and completion hide loading and report to the owner.
 */
package app.cymevan

import android.view.View
import app.aggregator.tiles.TileSection
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscriber for modules.
 */
class ModulesSubscriber(val owner: SectionsBaseFragment) : Observer<Any> {
    /**
     * Stays false until the first onNext, gating the one-time clearing, loading hide and focus
     * request.
     */
    var hasReceivedItem = false

    /**
     * Set after the first section that has items, so the alignment branches below only react to
     * that first section.
     */
    var hasModuleContent = false

    /**
     * The subscription is stored on the owner, which therefore holds what is needed to dispose the
     * load.
     */
    override fun onSubscribe(disposable_: Disposable) {
        owner.loadDisposable = disposable_
    }

    override fun onNext(section: Any) {
        // Any item that is not a TileSection throws ClassCastException here and ends the stream
        // through onError.
        val section1: TileSection = section as TileSection
        if (!hasReceivedItem) {
            owner.pendingSections.clear()
            owner.sections.clear()
            owner.rowsAdapter.clear()
            owner.setLoadingVisible(false)
        }

        owner.pendingSections.add(section1)
        if (section1.hasItems()) {
            // Both helpers are called before the check, so each runs even if the other already
            // added a row.
            val addFullBleedRow = owner.addFullBleedRow(section1)
            val addButtonRow = owner.addButtonRow(section1)
            // A presenter row is only made when neither helper reported that it added a row
            // itself.
            if (!addFullBleedRow && !addButtonRow) {
                val presenterRow = owner.recycledViewPool
                    .createRow(section1, owner.navigationTracker)
                owner.rowsAdapter.add(presenterRow)
            }

            owner.sections.add(section1)
            // A full-bleed first section gets alignment 0.
            if (!hasModuleContent && "full_bleed".equals(section1.templateId)) {
                val followRowsFragment = owner.modules.rowsSupportFragment
                if (followRowsFragment != null) {
                    followRowsFragment.setAlignment(0)
                }
            }

            if (!hasModuleContent && "button_horizontal".equals(section1.templateId)) {
                val modules = owner.modules
                val rowsFragment = modules.rowsSupportFragment
                if (rowsFragment != null) {
                    // Throws if the modules fragment has no context, for example when it is
                    // detached.
                    val resources = modules.context!!.resources
                    rowsFragment.setAlignment(resources.getDimensionPixelSize(2131165271))
                }
            }

            this.hasModuleContent = true
        }

        if (!this.hasReceivedItem) {
            owner.setLoadingVisible(false)
            // Focus is requested only once, on the first item, and only while the owner is visible
            // and the modules view exists.
            if (owner.isVisible && owner.modules.view != null) {
                val fragmentView = owner.modules.view
                fragmentView?.requestFocus()
            }
        }

        this.hasReceivedItem = true
    }

    override fun onError(throwable: Throwable) {
        owner.setLoadingVisible(false)
        SectionsBaseFragment.reportLoadFailure(owner, throwable)
    }

    override fun onComplete() {
        // An empty stream still clears the previous rows, so stale content does not survive a
        // reload that returned nothing.
        if (!this.hasReceivedItem) {
            owner.pendingSections.clear()
            owner.sections.clear()
            owner.rowsAdapter.clear()
        }
        // Completion passes null to the same reporting call that onError passes its throwable to.
        SectionsBaseFragment.reportLoadFailure(owner, null)
        owner.setLoadingVisible(false)
        owner.viewModel.statusMessages.setValue("")
    }
}
