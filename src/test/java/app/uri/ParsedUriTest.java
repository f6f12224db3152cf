/*
 * Checks that ParsedUri splits a URI into decoded host, port, path segments, user info and query
 * pairs, and rebuilds the URI text from them. Also checks that PercentCodec escapes text outside
 * the unreserved set and keeps malformed escapes when decoding.
 */
package app.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.apache.hc.core5.http.NameValuePair;
import org.junit.Test;

public class ParsedUriTest {

    @Test
    public void decodesPartsAndRebuildsFromThem() throws Exception {
        // The bracketed IPv6 host is stored without brackets, and %2F decodes to "/" inside one
        // segment rather than splitting it.
        ParsedUri uri = new ParsedUri("http://[::1]:8080/a%2Fb/c?x=1%202&y#frag");
        assertEquals("::1", uri.host);
        assertEquals(8080, uri.port);
        assertEquals(Arrays.asList("a/b", "c"), uri.pathSegments);
        NameValuePair x = (NameValuePair) uri.queryParams.get(0);
        NameValuePair y = (NameValuePair) uri.queryParams.get(1);
        assertEquals("x", x.getName());
        assertEquals("1 2", x.getValue());
        assertEquals("y", y.getName());
        // A name without "=" gives a null value, not an empty one.
        assertNull(y.getValue());

        // With the raw scheme-specific part and query cleared, buildString still returns the
        // original text, escaping the slash and the space again.
        uri.schemeSpecificPart = null;
        uri.query = null;
        assertEquals("http://[::1]:8080/a%2Fb/c?x=1%202&y#frag", uri.buildString());
    }

    @Test
    public void parsesAnAuthorityThatJavaNetLeavesWithoutHost() throws Exception {
        // java.net.URI leaves the host null for a host name containing an underscore, but
        // ParsedUri still reads the host, the port and the decoded user info.
        ParsedUri uri = new ParsedUri("http://us%20er@host_name:81/p");
        assertEquals("us er", uri.userInfo);
        assertEquals("host_name", uri.host);
        assertEquals(81, uri.port);
    }

    @Test
    public void percentCodecKeepsUnreservedAndBadEscapes() {
        StringBuilder buf = new StringBuilder();
        // Letters and "~" stay as they are, while the space, the slash and é, as its two UTF-8
        // bytes, are escaped.
        PercentCodec.encode2(buf, "a b/é~", null, PercentCodec.unreserved);
        assertEquals("a%20b%2F%C3%A9~", buf.toString());
        // %2F decodes, while the malformed %zz and the cut-off %4 are kept as written.
        assertEquals("a/b%zz%4", PercentCodec.decode2("a%2Fb%zz%4", null));
    }
}
