/*
 * Supplies a value of type T on each call to get.
 */
package com.symerex.client.connect.core.util;

public interface Supplier2<T> {
	T get();
}
