package com.symerex.client.connect.mobile;

import app.recording.series.ContentCardPresenter;
import com.symerex.client.connect.core.datasources.ContentData;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * What a tapped card does with its content. Kind 25, the only kind created
 * ({@link ContentCardPresenter}'s episode cards, its only user): the card's screen host opens the
 * content's details.
 */
public final class ClickAction implements Consumer<ContentData> {

    private final Object target;
    private final int kind;

    public ClickAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(ContentData content) {
        switch (kind) {
            case 25:
                ((ContentCardPresenter) target).host.openDetails(content, null);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
