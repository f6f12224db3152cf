package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.datasources.ContentData

/** One loaded page of a PCD list screen's items (pcdui.PcdListFragment.onDataLoaded). */
class PcdDataList(val items: List<ContentData>)
