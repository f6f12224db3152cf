package app.tv.filter;

import app.playback5.InlinePlayerHelper;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;

/**
 * The card presenter of rows whose focused card previews what it plays inline
 * (CardPreviewController): an AdapterConfig that also holds the inline player of the card that
 * previews now. When the program on air changes, CardBindingCallback (mode 2) writes the card's
 * line again from the new program with {@link #buildContentText}.
 */
public class PreviewHost extends AdapterConfig {

    /** The inline player of the card that previews now; null while none does. */
    public InlinePlayerHelper inlinePlayer;

    public PreviewHost(AdapterConfigBuilder config) {
        super(config);
    }

    /** A program's line under a card's title: its year for a movie, else its season and episode with its title. */
    public static String buildContentText(ContentData content) {
        return content.isMovie()
                ? TemplateFormatter.format(content, "{year}")
                : TemplateFormatter.format(content, "{season_and_episode} - {title}");
    }
}
