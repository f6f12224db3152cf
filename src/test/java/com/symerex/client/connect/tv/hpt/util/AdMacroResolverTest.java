/*
 * Checks that the resolver fills beacon macros from the replacements set on it and applies them
 * across a list.
 */
package com.symerex.client.connect.tv.hpt.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Ad beacon URLs: known macros take their values, unknown ones vanish, values stay literal. */
public class AdMacroResolverTest {

    @Test
    public void beaconMacrosAreFilledAndUnknownOnesDropped() {
        AdMacroResolver resolver = new AdMacroResolver();
        resolver.setReplacement("[TILE_POSITION]", "3");
        // The value holds a dollar-group reference and a backslash, which a regex replacement
        // would interpret; the assertion expects them copied unchanged.
        resolver.setReplacement("[LINE_ITEM_ID]", "li$1\\x");
        resolver.setReplacement("[NOT_A_MACRO]", "zzz");

        // [NOT_A_MACRO] has a replacement set yet still becomes empty, like [ERROR_CODE], which
        // has none.
        assertEquals("https://ads.example/imp?pos=3&li=li$1\\x&u=&e=",
                resolver.resolveMacros("https://ads.example/imp?pos=[TILE_POSITION]&li=[LINE_ITEM_ID]&u=[NOT_A_MACRO]&e=[ERROR_CODE]"));
        assertEquals(Arrays.asList("a3", "b"), resolver.resolveMacroList(Arrays.asList("a[TILE_POSITION]", "b[CTA]")));
        // A null list gives an empty list.
        assertEquals(Collections.emptyList(), resolver.resolveMacroList(null));
    }
}
