/*
 * Reads the program name from lightweight EPG program data through getName, returning the empty
 * string when no data object is given.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.liteEpg.LiteProgramData;

/**
 * LITE program/series name mapping classes
 */
public final class LiteProgramNameMapper implements TokenTranslationMaps.LiteProgramTranslator {

    @Override
    public final String apply(LiteProgramData obj) {
        int i = TokenTranslationMaps.LiteProgramTokenMap.id;
        LiteProgramData liteProgramData = (LiteProgramData) obj;
        return liteProgramData == null ? "" : liteProgramData.getName();
    }
}
