package app.disk;

import app.events.dispatch.ObservableField;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.subjects.PublishSubject;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Strings are looked up in the remote dictionary, then the local dictionary, then app resources.
 * Lookups by resource id and by key have separate caches, and both must be cleared whenever a
 * dictionary or the resources change.
 */
public final class LocalizedStrings {
   public static final String TAG;
   public ObservableField<String> lazyValues;
   public com.symerex.client.connect.core.lifecycle.LifecycleTracker sessionTracker;
   public PublishSubject<Boolean> loadedSubject;
   public Pattern placeholderPattern;
   public HashMap stringCache;
   public SparseArray<String> resourceCache;
   public HashMap dynamicValues;
   public HashMap fallbackValues;
   public Resources resources;
   public JsonObject remoteDictionary = null;
   public JsonObject localDictionary = null;
   public String packageName;
   public Logger logger;
   /** The language the strings were made in (a locale change is told by comparing it with a new provider's). */
   public ValueProvider valueProvider = new ValueProvider();

   static {
      new TypeToken<ArrayList<String>>() {
      }.getType();
      TAG = LocalizedStrings.class.getSimpleName();
   }

   public final String resolveString(int resId) {
      String text = this.getResourceString(resId);
      // Each placeholder is filled from its dynamic provider, then its fallback provider, then the
      // lower-cased dictionary key. A placeholder that finds no text stays as written.
      if(StringUtils.hasText(text) && text.contains("{")) {
         Matcher matcher = this.placeholderPattern.matcher(text);

         while(matcher.find()) {
            String placeholder = matcher.group();
            Function0 provider = (Function0)this.dynamicValues.get(placeholder);
            String replacement;
            if(provider != null) {
               replacement = (String)provider.invoke();
            } else {
               replacement = null;
            }

            if(!StringUtils.hasText(replacement)) {
               Function0 fallback = (Function0)this.fallbackValues.get(placeholder);
               if(fallback != null) {
                  replacement = (String)fallback.invoke();
               } else {
                  replacement = null;
               }
            }

            if(StringUtils.hasText(replacement)) {
               // replace substitutes every occurrence of the placeholder, not only the match just
               // found.
               text = text.replace(placeholder, replacement);
               continue;
            }

            // Fall back to the dictionary entry named by the placeholder without its braces
            String resolved = this.lookupString(placeholder.substring(1, placeholder.length() - 1).toLowerCase());
            if(StringUtils.hasText(resolved)) {
               text = text.replace(placeholder, resolved);
            }
         }
      }

      return text;
   }

   /**
    * The string shown for a resource id: the same as resolveString.
    */
   public final String getString(int resId) {
      return this.resolveString(resId);
   }

   /** The string for a resource id with its format arguments filled in: the same as format. */
   public final String getString(int resId, Object... args) {
      return format(resId, args);
   }

   /** The string for a resource id with its placeholders replaced (formatWithReplacements); FilteredLiveFragment's no-matches text. */
   public final String getString(int resId, Map<String, String> replacements) {
      return formatWithReplacements(resId, replacements);
   }

   public final String format(int resId, Object... args) {
      // Placeholders are resolved before formatting, so format specifiers inside substituted
      // values are interpreted too.
      return String.format(this.resolveString(resId), args);
   }

   public final String formatWithReplacements(int resId, Map<String, String> replacements) {
      // 1. Look up the string; nothing to replace if it is empty
      String currentValue = getResourceString(resId);

      // A null or empty value is returned as is. Replacements apply in map iteration order, so a
      // later key can match text inserted by an earlier value.
      if(StringUtils.isEmpty(currentValue)) {
         return currentValue;
      } else {

         // 2. Loop through all the replacement pairs
         // EXAMPLE: Map => {@month=Month, @past=5 last} (e.g. "@past @month") => "5 last Month"
         for (Map.Entry<String, String> entry : replacements.entrySet()) {
            currentValue = currentValue.replace(entry.getKey(), entry.getValue());
         }

         return currentValue;
      }
   }

   /** The string stored under a dictionary key (PCD filter labels); the same as lookupString. */
   public final String getString(String key) {
      return lookupString(key);
   }

   public final String lookupString(String key) {
      // Loop through to check if we can find it.
      String cachedValue = (String) stringCache.get(key);

      // If it exists in the stringCache, return it
      if (cachedValue != null) {
         return cachedValue;
      } else {

         // Check the Remote Dictionary Keys and return it and add it
         cachedValue = getJsonString(remoteDictionary, key);
         if (cachedValue != null) {
            stringCache.put(key, cachedValue);
            return cachedValue;
         } else {

            // Check the Local Dictionary Keys and return it and add it
            cachedValue = getJsonString(localDictionary, key);
            if (cachedValue != null) {
               stringCache.put(key, cachedValue);
               return cachedValue;
            }

            // FINAL FALLBACK: grab it from the app resources
            int resIdentifier = resources.getIdentifier(key, "string", packageName);

            // getIdentifier returns 0 for an unknown name. In that case, and when the lookup
            // throws, an empty string is returned uncached, so the search repeats on the next
            // call.
            if (resIdentifier != 0) {
               try {
                  cachedValue = resources.getString(resIdentifier);
                  stringCache.put(key, cachedValue);
                  return cachedValue;
               } catch (Resources.NotFoundException e) {

                  // Log it and return an empty string
                  AppLogger logger = AppLogger.getInstance();
                  String message = "Cannot find the string for " + e.getLocalizedMessage() + ". Returning empty string.";
                  Object[] args = new Object[0];
                  logger.error(TAG, message, args);
                  return "";
               }
            }
         }
      }

      return "";
   }

   public final String getResourceString(int resourceID) {
      // Loop through to check if we can find it.
      String cachedValue = resourceCache.get(resourceID);

      // Return it if it assigned and exists.
      if (cachedValue != null) {
         return cachedValue;
      } else {

         // Locate the Name of the resource
         final String resName = resources.getResourceEntryName(resourceID);

         // Check the Remote Dictionary Keys
         cachedValue = getJsonString(remoteDictionary, resName);
         if (cachedValue != null) {
            resourceCache.put(resourceID, cachedValue);
            return cachedValue;
         } else {

            // It's none in the Remote Dictionary, try the Local?
            cachedValue = getJsonString(localDictionary, resName);
            if (cachedValue != null) {
               resourceCache.put(resourceID, cachedValue);
               return cachedValue;
            } else {

               // Get it from the Resource Access?
               cachedValue = resources.getString(resourceID);
               resourceCache.put(resourceID, cachedValue);
               return cachedValue;
            }
         }
      }
   }

   public static String getJsonString(JsonObject jsonObject, String key) {
      try {
         if (jsonObject != null) {
            JsonElement element = jsonObject.get(key);
            if (element != null) {
               // A ClassCastException, IllegalStateException or UnsupportedOperationException from
               // a non-string value becomes null, so the caller moves on to the next source.
               return element.getAsString();
            }
         }
      } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
      }

      return null;
   }

   public LocalizedStrings() {
      throw null;
   }

   public LocalizedStrings(int unused) {
   }

   /**
    * Starts with no dictionaries and empty caches, so every lookup falls through to the context's
    * resources until a dictionary is loaded.
    */
   public LocalizedStrings(Context context) {
      this.resources = context.getResources();
      this.packageName = context.getPackageName();
      this.stringCache = new HashMap();
      this.resourceCache = new SparseArray<>();
      this.dynamicValues = new HashMap();
      this.fallbackValues = new HashMap();
      // A placeholder is a name in braces, e.g. "{app_name}", matched with its braces.
      this.placeholderPattern = Pattern.compile("\\{[^{}]+\\}");
      this.loadedSubject = PublishSubject.create();
      this.logger = LoggerFactory.getLogger(TAG);
   }

   /** The text for a dictionary key, as {@link #lookupString(String)} finds it. */
   public final String resolve(String key) {
      return lookupString(key);
   }

   /** The string for a resource id with each placeholder key replaced by its value: the same as formatWithReplacements. */
   public final String getStringReplaced(int resId, Map<String, String> replacements) {
      return formatWithReplacements(resId, replacements);
   }
   /** The text for a dictionary key, as {@link #lookupString(String)} finds it: the aggregator tile names (dispatch4 ResultMapper kind 5). */
   public final String getStringByKey(String key) {
      return lookupString(key);
   }

   /** The same as formatWithReplacements, as RecordingActions formats its can-edit-up-to message. */
   public final String formatString(int resId, Map<String, String> replacements) {
      return formatWithReplacements(resId, replacements);
   }
}
