package com.symerex.client.connect.core;

import java.util.function.Predicate;

/**
 * A test over the items of a list: PlatformUtils.removeMatching drops, in place, every item it
 * accepts (e.g. recents of an OTT provider the user has not selected).
 */
public interface ItemFilter extends Predicate<Object> {
}
