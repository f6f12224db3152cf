/*
 * Resolves one template token name for a single ContentData item by looking up its translator in
 * TokenTranslationMaps.contentTokens and applying it to that item. TemplateFormatter.format
 * creates one resolver per template, and replaceTokens calls it for each braced token.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;

import java.util.Map;

/**
 * An implementation of Function2 for translating metadata tokens within content templates.
 */
public final class TokenResolver extends TokenTranslationMaps.StringTranslator {

    public final Map translators;
    public final ContentData data;

    public TokenResolver(ContentData contentData) {
        translators = TokenTranslationMaps.contentTokens;
        this.data = contentData;
    }

    /**
     * An unknown token returns null. A translator that throws is logged and gives "", and a null
     * returned by a translator passes through unchanged.
     */
    @Override
    public String apply(String token) {
        String s = token;
        String result = null;
        TokenTranslationMaps.ContentDataTranslator translator = TokenTranslationMaps.contentTokens.get(s);
        if (translator != null) {
            try {
                result = (String)translator.apply(data);
            } catch (Throwable th) {
                AppLogger.getInstance().logError(
                    "TokenTranslationMaps", "Error applying token operation for token: " + s, th);
                result = "";
            }
        }
        return result;
    }
}
