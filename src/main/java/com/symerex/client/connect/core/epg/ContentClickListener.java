package com.symerex.client.connect.core.epg;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A card's click: hands the card's content to the card's action. Kind 3 is the only kind created
 * (app.recording.series.ContentCardPresenter, its only user, with the presenter as owner).
 */
public final class ContentClickListener implements View.OnClickListener {

    public final Object owner;
    public final ContentData content;
    private final Consumer<ContentData> action;
    private final int kind;

    public ContentClickListener(Object owner, ContentData content, Consumer<ContentData> action, int kind) {
        this.owner = owner;
        this.content = content;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind != 3) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        try {
            action.accept(content);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
