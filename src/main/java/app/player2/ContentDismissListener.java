/*
 * Dialog dismiss listener that passes the ContentData captured at construction to its AlertState's
 * handleDismiss, so the owner learns which content the dismissed dialog concerned.
 */
package app.player2;

import android.content.DialogInterface;

import com.symerex.client.connect.core.datasources.ContentData;

public final class ContentDismissListener implements DialogInterface.OnDismissListener {
    public final AlertState owner;
    public final ContentData content;

    public ContentDismissListener(AlertState alertState, ContentData contentData) {
        this.owner = alertState;
        this.content = contentData;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.owner.handleDismiss(this.content);
    }
}
