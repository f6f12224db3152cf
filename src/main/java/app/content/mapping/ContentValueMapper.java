/*
 * Translator that turns a ContentData into its child protection rating string, taken as is from
 * ContentUtils.getChildProtectionRating, for use wherever a ContentDataTranslator is accepted.
 */
package app.content.mapping;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

public final class ContentValueMapper implements TokenTranslationMaps.ContentDataTranslator {

    @Override
    public final String apply(ContentData contentData) {
        return ContentUtils.getChildProtectionRating((ContentData) contentData);
    }
}
