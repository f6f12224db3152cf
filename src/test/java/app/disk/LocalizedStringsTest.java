/*
 * Exercises LocalizedStrings, which answers text from a remote dictionary, a local dictionary or
 * Android resources, keeps answers in caches, and fills {name} placeholders. The tests set its
 * dictionaries, caches and placeholder providers directly, then read back through
 * getResourceString, lookupString, resolveString and formatWithReplacements. ValueProvider is
 * checked for keeping the default locale it was created under.
 */
package app.disk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Where a localized string comes from, how long it is kept, and how placeholders are filled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalizedStringsTest {
    private LocalizedStrings strings;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // A new instance for each test, so the caches start empty and no dictionary carries over
        // from another test.
        strings = new LocalizedStrings(context);
    }

    private static JsonObject dictionary(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    @Test
    public void remoteDictionaryWinsOverLocalWhichWinsOverResources() {
        int ok = android.R.string.ok;
        String fromResources = strings.getResourceString(ok);
        // With no dictionary set, the framework resource answers; android.R.string.ok reads "OK"
        // under Robolectric's default locale.
        assertEquals("OK", fromResources);

        // The previous answer is cached for each resource, so the cache is cleared before each new
        // source is added; otherwise the old text would come back.
        strings.resourceCache.clear();
        // The dictionaries are keyed by the resource's entry name, here "ok".
        strings.localDictionary = dictionary("ok", "Local OK");
        assertEquals("Local OK", strings.getResourceString(ok));

        strings.resourceCache.clear();
        strings.remoteDictionary = dictionary("ok", "Remote OK");
        assertEquals("Remote OK", strings.getResourceString(ok));
    }

    @Test
    public void answersStayCachedUntilTheCachesAreCleared() {
        strings.remoteDictionary = dictionary("greeting", "Hello");
        assertEquals("Hello", strings.lookupString("greeting"));

        strings.remoteDictionary = dictionary("greeting", "Bonjour");
        // The changed dictionary is not read while the cached "Hello" is held.
        assertEquals("Hello", strings.lookupString("greeting"));
        strings.stringCache.clear();
        assertEquals("Bonjour", strings.lookupString("greeting"));
    }

    @Test
    public void unknownKeysAndNonStringValuesGiveEmptyTextThatIsNotCached() {
        JsonObject remote = new JsonObject();
        com.google.gson.JsonArray two = new com.google.gson.JsonArray();
        two.add("a");
        two.add("b");
        remote.add("nested", two);
        remote.add("object", new JsonObject());
        remote.add("ok", com.google.gson.JsonNull.INSTANCE);
        strings.remoteDictionary = remote;
        // An unknown key, an array and an object all give empty text, since none of them is a
        // string.
        assertEquals("", strings.lookupString("no_such_key_anywhere"));
        assertEquals("", strings.lookupString("nested"));
        assertEquals("", strings.lookupString("object"));
        // A JSON null in the remote dictionary does not end the lookup, which falls through to the
        // resource.
        assertEquals("OK", strings.getResourceString(android.R.string.ok));
        strings.localDictionary = dictionary("nested", "from local");
        // "nested" now answers from the local dictionary, which shows that the earlier empty
        // answer was not cached.
        assertEquals("from local", strings.lookupString("nested"));
    }

    @Test
    public void placeholdersAreFilledFromProvidersThenTheDictionary() {
        int ok = android.R.string.ok;
        strings.remoteDictionary = dictionary("ok", "Watch {channel} on {app} {missing}");
        // A provider that returns empty text counts as giving no value, so the fallback provider's
        // "CH 5" fills {channel}.
        strings.dynamicValues.put("{channel}", (kotlin.jvm.functions.Function0<Object>) () -> "");
        strings.fallbackValues.put("{channel}", (kotlin.jvm.functions.Function0<Object>) () -> "CH 5");
        // {app} has no provider and is filled from the dictionary entry "app"; {missing} has
        // neither and stays as written.
        strings.localDictionary = dictionary("app", "Connect");

        assertEquals("Watch CH 5 on Connect {missing}", strings.resolveString(ok));
        // Plain replacements work on the stored text and leave the other placeholders alone.
        assertEquals("Watch {channel} on TV {missing}", strings.formatWithReplacements(ok, Map.of("{app}", "TV")));
    }

    @Test
    public void aLanguageProviderKeepsTheLanguageOfItsTime() {
        Locale before = Locale.getDefault();
        try {
            // Each ValueProvider reads the default locale when it is built, so the one made under
            // French keeps "fr" after the default changes.
            Locale.setDefault(Locale.FRENCH);
            ValueProvider old = new ValueProvider();
            Locale.setDefault(Locale.ENGLISH);
            ValueProvider now = new ValueProvider();
            assertEquals("fr", old.getLanguage());
            assertEquals(Locale.FRENCH, old.get());
            assertEquals("en", now.getLanguageCode());
        } finally {
            // Restores the JVM-wide default locale so that later tests do not run in French or
            // English.
            Locale.setDefault(before);
        }
    }
}
