/*
 * Translator that returns the name field of the given ContentData unchanged, for use wherever a
 * ContentDataTranslator is accepted.
 */
package app.content.mapping;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

public final class ContentDataFieldMapper implements TokenTranslationMaps.ContentDataTranslator {

    @Override
    public final String apply(ContentData contentData) {
        return ((ContentData) contentData).name;
    }
}
