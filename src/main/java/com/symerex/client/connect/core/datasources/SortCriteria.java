/*
 * Sort and filter settings for the vending list; sortOrder is fixed at 1 and the three lists start
 * empty.
 */
package com.symerex.client.connect.core.datasources;

import java.util.ArrayList;

public final class SortCriteria {
  public final int sortOrder = 1;
  public final ArrayList<String> purchaseTypes = new ArrayList<>();
  public final ArrayList<String> states = new ArrayList<>();
  public final ArrayList<String> catalogs = new ArrayList<>();
}
