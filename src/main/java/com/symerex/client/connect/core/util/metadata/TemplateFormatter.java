/*
 * Fills text templates by replacing {name} placeholders with content metadata. format wraps the
 * content in a TokenResolver and passes the template to replaceTokens, which scans for braced
 * tokens, asks the resolver for each value and splices it in. A token with a null or empty value
 * is removed together with the literal text beside it, so separators around missing fields do not
 * dangle. The final text is trimmed.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for applying metadata formats to strings
 */
public final class TemplateFormatter
{
    /**
     * A read-only list of ten empty strings, built when the class loads.
     */
    public static final List<String> blankValues;

    /**
     * Matches a brace pair with at least one character inside, lazily, so "{a} {b}" gives two
     * tokens a and b rather than one that spans both. Group 1 is the name without the braces.
     */
    public static final Pattern tokenPattern;

    static {
        tokenPattern = Pattern.compile("\\{(.+?)\\}");
        ArrayList<String> values = new ArrayList<String>(10);
        if (values.size() < 10) {
            int missing = 10 - values.size();
            for (int i = 0; i < missing; ++i) {
                values.add("");
            }
        }
        blankValues = Collections.unmodifiableList(values);
    }

    /**
     * Formats an input template using metadata parameters from the provided content data.
     *
     * @param contentData {@link ContentData} object from which to parse metadata
     * @param template input metadata template
     * @return formatted text containing metadata from the selected ContentData item
     */
    public static String format(ContentData contentData, String template) {
        // A null or empty template yields an empty string.
        TokenResolver tokenResolver = new TokenResolver(contentData);
        StringBuilder stringBuilder = new StringBuilder();
        if (StringUtils.isNotEmpty(template)) {
            stringBuilder.append(replaceTokens(template, tokenResolver));
        }

        return stringBuilder.toString();
    }

    /**
     * Appends each non-empty value in place of its token. Unknown tokens, for which TokenResolver
     * returns null, and resolver errors, which are logged, are both handled like an empty value.
     */
    public static String replaceTokens(String input, TokenResolver tokenResolver) {


        if ((input == null) || (input.length() == 0)) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        Matcher tokenMatcher = tokenPattern.matcher(input);
        while (tokenMatcher.find()) {
            String token = tokenMatcher.group(1);
            if (token != null) {
                String value = null;
                try {
                    value = (String) tokenResolver.apply(token);
                } catch (Throwable error) {
                    AppLogger.getInstance().logError(TemplateFormatter.class.getSimpleName(), "Error translating token: " + token + " in source: " + input, error);
                }
                // Empty value. If something is already written, the literal text before this token
                // and the token itself are dropped and scanning continues on the rest, so "{title}
                // - {series_name}" with no series name gives "Title". If nothing is written yet,
                // the input is cut to start at the next token, so "{series_name} - {title}" also
                // gives "Title". If there is no later token, everything up to and including the
                // first token of the current input is dropped.
                if ((value == null) || (!(value.length() > 0))) {
                    if (result.length() > 0) {
                        input = input.substring(tokenMatcher.end());
                        tokenMatcher.reset(input);
                    } else if (tokenMatcher.find()) {
                        input = input.substring(tokenMatcher.start());
                        tokenMatcher.reset(input);
                    } else if (tokenMatcher.find(0)) {
                        input = input.substring(tokenMatcher.end());
                        tokenMatcher.reset(input);
                    }
                } else {
                    // quoteReplacement makes $ and \ in the value literal text instead of group
                    // references.
                    tokenMatcher.appendReplacement(result, Matcher.quoteReplacement(value));
                }
            }
        }
        // Text after the last replaced token is kept, and trim removes whitespace left at either
        // end where tokens vanished.
        tokenMatcher.appendTail(result);
        return result.toString().trim();
    }
}
