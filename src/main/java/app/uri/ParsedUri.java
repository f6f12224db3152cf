/*
 * Splits a URI string into raw and percent-decoded parts and can reassemble a string from them.
 * The constructor lets java.net.URI do the parsing and falls back to a separate authority parse
 * when no host is found. It then splits the path and query through decodePath, decodeQuery and
 * PercentCodec, always with UTF-8. buildString prefers each stored raw part and percent-encodes a
 * decoded part only when its raw form is null. Changes to the mutable component fields reach the
 * output only when schemeSpecificPart is null.
 */
package app.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.net.URIAuthority;

import app.cursor.RangeCursor;
import org.apache.hc.core5.http.NameValuePair;
import app.text.TokenScanner;

public final class ParsedUri  {
	public final String            scheme;
	public       String schemeSpecificPart;
	public final String            authority;
	public final String            rawFragment;
	public final String            fragment;
	public final Charset           charset;

	public String                   userInfo;
	public String               host;
	/**
	 * Holds -1 when the URI has no port, and buildString then leaves the port out.
	 */
	public int                       port;
	public          String               rawUserInfo;
	public final                        String path;

	public final boolean               relativePath;
	public final ArrayList            pathSegments;
	public                 String query;

	public ArrayList queryParams;

	public ParsedUri(String uriString) throws URISyntaxException {
		super();
		// Malformed input throws URISyntaxException here, before any field is set.
		URI uri = new URI(uriString);
		final Charset chset = StandardCharsets.UTF_8;

		this.scheme = uri.getScheme();
		this.schemeSpecificPart = uri.getRawSchemeSpecificPart();
		this.authority = uri.getRawAuthority();
		if (uri.getHost() != null) {
			String hostName = uri.getHost();
			// an IPv6 literal is kept without its brackets
			if (hostName.startsWith("[") && hostName.endsWith("]")) {
				boolean ipmatches =  SeriesCallback.isIpv6Address(hostName.substring(1,hostName.length()-1));
				// Bracketed text that fails the IPv6 check keeps its brackets.
				if (ipmatches) {
					hostName = hostName.substring(1,hostName.length()-1);
				}
			}
			this.host = hostName;
		} else
			this.host = uri.getHost();

		this.port = uri.getPort();

		this.rawUserInfo = uri.getRawUserInfo();
		this.userInfo = uri.getUserInfo();

		// no host was found, so the authority is parsed on its own
		if (this.authority != null && this.host == null) {
			// If this parse fails, the failure is ignored and the values java.net.URI gave are
			// kept.
			try {
				URIAuthority na = URIAuthority.create(this.authority);
				this.rawUserInfo = na.getUserInfo();
				this.userInfo = PercentCodec.decode2(na.getUserInfo(), chset );
				this.host = PercentCodec.decode2(na.getHostName(), chset);
				this.port = na.getPort();
			} catch (URISyntaxException ardex ) {
			}
		}

		final String s = uri.getRawPath();
		this.path = uri.getRawPath();
		this.pathSegments = s == null ? null : decodePath(s, chset);
		// True when there is no path, as for an opaque URI like mailto:x, or when the path lacks a
		// leading slash.
		this.relativePath = uri.getRawPath() == null || !(uri.getRawPath().
				startsWith("/"));
		this.query = uri.getRawQuery();
		// Null when there is no query; an empty query gives an empty list.
		this.queryParams = decodeQuery(uri.getRawQuery(), chset);
		this.rawFragment = uri.getRawFragment();
		this.fragment = uri.getFragment();
		this.charset = chset;

	}

	/**
	 * Rebuilds the URI string, preferring the raw parts and encoding the decoded ones.
	 */
	public final String buildString() {
		final String fragment = this.fragment;
		final String rawFragment = this.rawFragment;
		final int port = this.port;
		final String authority = this.authority;
		final String path = this.path;
		final String userInfo = this.userInfo;
		final String host = this.host;
		final Charset charset = this.charset;

		StringBuilder buf = new StringBuilder();
		if (scheme != null) {
			buf.append(scheme).append(':');
		}
		// The constructor always fills this from java.net.URI, which never returns null for it, so
		// the component branch runs only after a caller sets this field to null.
		if (schemeSpecificPart != null) {
			buf.append(schemeSpecificPart);
		} else {
			int paramCount = 0;
			boolean hasAuthority;
			// A stored authority wins over the separate user info, host and port fields.
			if (authority != null) {
				buf.append("//").append(authority);
				hasAuthority = true;
			} else if (host == null) {
				hasAuthority = false;
			} else {
				buf.append("//");
				if (rawUserInfo != null) {
					buf.append(rawUserInfo).append("@");
				} else if (userInfo != null) {
					// User and password are encoded separately so the separating colon stays
					// literal: a:b c is written as a:b%20c.
					int coal = userInfo.indexOf(':');
					if (coal != -1) {
						String us = userInfo.substring(0,coal);
						PercentCodec.encode2(buf,us,charset,PercentCodec.unreserved);
						buf.append(':');

						String user = userInfo.substring(coal + 1);
						PercentCodec.encode2(buf,user,charset,PercentCodec.unreserved);
					} else {
						PercentCodec.encode2(buf,userInfo,charset,PercentCodec.unreserved);
					}
					buf.append("@");
				}

				if (SeriesCallback.isIpv6Address(host)) {
					buf.append("[").append(host).append("]");
				} else {
					String encodedHost;
					if (host == null) {
						encodedHost = null;
					} else {
						StringBuilder hsb = new StringBuilder();
						PercentCodec.encode2(hsb,host,charset,PercentCodec.unreserved);
						encodedHost = hsb.toString();
					}
					buf.append(encodedHost);
				}
				if (port >= 0) {
					buf.append(":").append(port);
				}
				hasAuthority = true;
			}
			if (path != null) {
				// With an authority, a relative path gets a slash, so host h and path a give
				// //h/a.
				if (hasAuthority && path.length() != 0 && !(path.startsWith("/"))) {
					buf.append('/');
				}
				buf.append(path);
			} else {
				Iterable<String> segments = pathSegments;
				if (segments != null) {
					int i = 0;
					// a relative path without authority gets no leading slash
					boolean flip = (hasAuthority || !(relativePath));
					for (String er : segments) {
						if (i > 0 || flip) {
							buf.append('/');
						}
						PercentCodec.encode2(buf,er,charset,PercentCodec.unreserved);
						i++;
					}
				}
			}
			// The raw query is preferred. Parameters are encoded only when it is null; they are
			// joined with &, and a parameter whose value is null is written as its name alone.
			if (this.query != null) {
				buf.append("?").append(this.query);
			} else if (queryParams != null && !(queryParams.isEmpty())) {
				buf.append("?");

				ArrayList params = queryParams;

				for (NameValuePair param : (ArrayList<NameValuePair>)params) {
					if (paramCount > 0) {
						buf.append('&');
					}
					PercentCodec.encode2(buf,param.getName(),charset,PercentCodec.unreserved);
					if (param.getValue() != null) {
						buf.append('=');
						PercentCodec.encode2(buf,param.getValue(),charset,PercentCodec.unreserved);
					}
					paramCount++;
				}
			}
		}
		// The raw fragment is preferred over encoding the decoded one.
		if (rawFragment != null) {
			buf.append("#");
			buf.append(rawFragment);
		} else if (fragment != null) {
			buf.append("#");
			PercentCodec.encode2(buf,fragment,charset,PercentCodec.unreserved);
		}
		return buf.toString();
	}

	@Override
	public final String toString() {
		return buildString();
	}

	/**
	 * Skips one leading slash, splits on every slash keeping empty segments, then percent-decodes
	 * each one: /a//b%20c gives a, an empty segment and b c, and a trailing slash adds a final
	 * empty segment.
	 */
	private static ArrayList decodePath(final String s, final Charset charset) {
		List<String> segments;

		final RangeCursor cursor;
		cursor = new RangeCursor(s.length());
		if (cursor.atEnd()) {
			segments = new ArrayList(0);
		} else {
			// a leading slash does not start an empty segment
			if (PATH_DELIMS.get(s.charAt(cursor.pos) ) ) {
				cursor.updatePos(cursor.pos + 1);
			}
			ArrayList<String> list = new ArrayList<>();
			StringBuilder buf = new StringBuilder();
			while (!cursor.atEnd()) {
				final char current = s.charAt(cursor.pos);
				if (PATH_DELIMS.get(current)) {
					list.add(buf.toString());
					buf.setLength(0);
				} else {
					buf.append(current);
				}
				cursor.updatePos(cursor.pos + 1);
			}
			list.add(buf.toString());
			segments = list;
		}
		ArrayList<String> lres = new ArrayList<>(segments.size());
		for (String segment : segments) {
			final String res = PercentCodec.decode2(segment, charset);
			lres.add(res);
		}
		return lres;
	}

	/**
	 * Reads name tokens up to & or = and value tokens up to &. For a=1&b&=x&c=%20 this gives a=1,
	 * b with a null value and c as a space, and the =x pair is dropped for its empty name.
	 */
	private static ArrayList decodeQuery(
			final String s,
			final Charset charset) {
		if (s == null) {
			return null;
		}
		String name;
		String value;

		final RangeCursor cursor;
		cursor = new RangeCursor(s.length());
		final List list = new ArrayList<>();
		while (!cursor.atEnd()) {
			name = TokenScanner.parseToken(s, cursor,NAME_DELIMS);

			if (!cursor.atEnd()) {
				final int valueSep = s.charAt(cursor.pos);
				cursor.updatePos(cursor.pos + 1);
				if (valueSep == '=') {
					value = TokenScanner.parseToken(s, cursor,VALUE_DELIMS);
					if (!cursor.atEnd()) {
						cursor.updatePos(cursor.pos + 1);
					}
				} else {
					value = null;
				}
			} else {
				value = null;
			}
			// parameters without a name are skipped
			if (!(name.isEmpty())) {
				list.add(new BasicNameValuePair(
						PercentCodec.decode2(name, charset),
						PercentCodec.decode2(value, charset)));
			}
		}
		return (ArrayList ) list;
	}

	/**
	 * Because VALUE_DELIMS lacks =, a value may contain it: a=b=c gives a with the value b=c.
	 */
	public static final BitSet NAME_DELIMS = new BitSet(256);
	public static final BitSet VALUE_DELIMS = new BitSet(256);
	public static final BitSet PATH_DELIMS = new BitSet(256);

	static {
		NAME_DELIMS.set('&');
		NAME_DELIMS.set('=');
		VALUE_DELIMS.set('&');
		PATH_DELIMS.set('/');
	}


}
