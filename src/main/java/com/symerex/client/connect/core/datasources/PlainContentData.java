/*
 * A ContentData subclass that adds no members of its own.
 */
package com.symerex.client.connect.core.datasources;

public final class PlainContentData extends ContentData {
}
