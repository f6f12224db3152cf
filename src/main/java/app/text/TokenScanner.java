package app.text;

import app.cursor.RangeCursor;

import java.util.BitSet;

/**
 * Reads tokens from a string at a cursor: leading white space is skipped, runs of white space
 * inside a token become one space, and the token ends before the first delimiter, which the cursor
 * is left on.
 */
public final class TokenScanner {

    private TokenScanner() {
    }

    public static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }

    public static String parseToken(CharSequence buf, RangeCursor cursor, BitSet delimiters) {
        StringBuilder dst = new StringBuilder();
        boolean whitespace = false;
        while (!cursor.atEnd()) {
            char current = buf.charAt(cursor.pos);
            if (delimiters != null && delimiters.get(current)) {
                break;
            } else if (isWhitespace(current)) {
                skipWhiteSpace(buf, cursor);
                whitespace = true;
            } else {
                if (whitespace && dst.length() > 0) {
                    dst.append(' ');
                }
                copyContent(buf, cursor, delimiters, dst);
                whitespace = false;
            }
        }
        return dst.toString();
    }

    private static void skipWhiteSpace(CharSequence buf, RangeCursor cursor) {
        int pos = cursor.pos;
        while (pos < cursor.upperBound && isWhitespace(buf.charAt(pos))) {
            pos++;
        }
        cursor.updatePos(pos);
    }

    private static void copyContent(CharSequence buf, RangeCursor cursor, BitSet delimiters, StringBuilder dst) {
        int pos = cursor.pos;
        while (pos < cursor.upperBound) {
            char current = buf.charAt(pos);
            if ((delimiters != null && delimiters.get(current)) || isWhitespace(current)) {
                break;
            }
            dst.append(current);
            pos++;
        }
        cursor.updatePos(pos);
    }
}
