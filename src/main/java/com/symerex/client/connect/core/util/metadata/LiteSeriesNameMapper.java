/*
 * Reads the series name from lightweight EPG program data through getSeriesName, or returns the
 * empty string for null data.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.liteEpg.LiteProgramData;

public final class LiteSeriesNameMapper implements TokenTranslationMaps.LiteProgramTranslator {

    @Override
    public final String apply(LiteProgramData obj) {
        int i = TokenTranslationMaps.LiteProgramTokenMap.id;
        LiteProgramData liteProgramData = (LiteProgramData) obj;
        return liteProgramData == null ? "" : liteProgramData.getSeriesName();
    }
}
