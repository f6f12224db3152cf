package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.liteEpg.LiteProgramData;

public final class LiteSeriesNameMapper implements TokenTranslationMaps.LiteProgramTranslator {

    @Override
    public final Object apply(Object obj) {
        int i = LiteTokenIds.ID;
        LiteProgramData liteProgramData = (LiteProgramData) obj;
        // A null lite program gives "", otherwise its series name as stored.
        return liteProgramData == null ? "" : liteProgramData.seriesName;
    }
}
