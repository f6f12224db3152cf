package com.symerex.client.connect.core.datasources

/**
 * A content list loaded from two sources and merged into the order of a list of root ids:
 * app.dispatch.MultiTypeCallback's (source, ids) constructor, its only user, is the merge step.
 */
class MergedContentSource
