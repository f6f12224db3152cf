package com.symerex.client.connect.core.datasources.standin;

/**
 * Stands in for com.symerex.client.connect.core.datasources.ContentRestrictions while that file (it asks the loop's
 * ParentalControls) is listed out of the normal build: ContentData extends this empty class there. Under -Pall, and
 * once the loop comes in, ContentData extends the real one of its own package (a class of its own package wins over
 * this star-imported one); then this file goes.
 */
public abstract class ContentRestrictions {
}
