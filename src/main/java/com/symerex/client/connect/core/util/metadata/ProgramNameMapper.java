package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.ProgramData;

public final class ProgramNameMapper implements TokenTranslationMaps.ProgramTranslator {

    @Override
    public final Object apply(Object obj) {
        int i = ProgramTokenIds.ID;
        ProgramData programData = (ProgramData) obj;
        // A null program gives "" instead of null, otherwise the stored name.
        return programData == null ? "" : programData.name;
    }
}
