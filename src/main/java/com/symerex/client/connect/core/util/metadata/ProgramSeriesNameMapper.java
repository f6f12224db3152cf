package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.ProgramData;

public final class ProgramSeriesNameMapper implements TokenTranslationMaps.ProgramTranslator {

    @Override
    public final Object apply(Object obj) {
        int i = ProgramTokenIds.ID;
        ProgramData programData = (ProgramData) obj;
        // A null program gives "", otherwise the stored series name unchanged.
        return programData == null ? "" : programData.series_name;
    }
}
