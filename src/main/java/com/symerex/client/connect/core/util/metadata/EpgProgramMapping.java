package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.epg.EpgProgramEntry;

import io.reactivex.rxjava3.functions.Function;

/**
 * A template token's value read from a guide program entry (TokenTranslationMaps.ThumbnailTokenMap).
 */
public interface EpgProgramMapping extends Function<EpgProgramEntry, String> {
}
