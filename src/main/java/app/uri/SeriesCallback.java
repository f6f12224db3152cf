package app.uri;

import java.util.regex.Pattern;

/**
 * Tells IPv6 address literals (full or compressed, without brackets) from host names.
 */
public final class SeriesCallback {

    private SeriesCallback() {
    }

    /** Eight groups of one to four hex digits. */
    public static final Pattern ipv6Pattern = Pattern.compile("^[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){7}$");

    /** Up to seven groups around one "::". */
    public static final Pattern ipv6HexCompressedPattern =
            Pattern.compile("^(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4}){0,5})?)::(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4}){0,5})?)$");

    public static boolean isIpv6Address(String input) {
        if (ipv6Pattern.matcher(input).matches()) {
            return true;
        }
        if (!ipv6HexCompressedPattern.matcher(input).matches()) {
            return false;
        }
        int colons = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ':') {
                colons++;
            }
        }
        return colons <= 7;
    }
}
