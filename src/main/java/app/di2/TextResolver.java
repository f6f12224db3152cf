package app.di2;

import android.content.Context;

import java.util.Map;

/**
 * The app's strings by resource id, with tokens filled in. Users: app.cymevan.SectionsBaseFragment
 * (getText) and app.cymevan.SectionFragment (resolve: the section title into {SECTION_TITLE}).
 */
public final class TextResolver {
    private final Context context;

    public TextResolver(Context context) {
        this.context = context;
    }

    public String getText(int resId) {
        return context.getString(resId);
    }

    /**
     * The string {@code resId} with each token replaced: the callers pass the map as
     * ImmutableMap.of(title, "{SECTION_TITLE}"), so each entry's key is the token looked for and its
     * value the text put in its place (a null value becomes "").
     */
    public String resolve(int resId, Map<String, String> values) {
        String text = context.getString(resId);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey() != null) {
                text = text.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return text;
    }
}
