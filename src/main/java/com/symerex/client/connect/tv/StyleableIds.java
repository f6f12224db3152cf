/*
 * Holds two static attribute-id arrays, filled once when the class loads: the first with two
 * entries, the second with one.
 */
package com.symerex.client.connect.tv;

public final class StyleableIds {
    public static final int[] styleableAttrs;
    public static final int[] otherStyleableAttrs;
    static {
        int[] arr = new int[2];
        arr[0] = 2130968773;
        arr[1] = 2130969269;
        styleableAttrs = arr;
        int[] arr2 = new int[1];
        arr2[0] = 2130969070;
        otherStyleableAttrs = arr2;
    }

}
