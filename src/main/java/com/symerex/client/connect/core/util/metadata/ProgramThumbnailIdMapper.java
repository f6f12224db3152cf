package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.ProgramData;

public final class ProgramThumbnailIdMapper implements TokenTranslationMaps.ProgramTranslator {

    @Override
    public final Object apply(Object obj) {
        int i = ProgramTokenIds.ID;
        ProgramData programData = (ProgramData) obj;
        // A null program gives "", otherwise the stored thumbnail id unchanged.
        return programData == null ? "" : programData.thumbnail_id;
    }
}
