package com.symerex.client.connect.core.log.standin;

/**
 * Stands in for com.symerex.client.connect.core.log.AppLoggerState while that file (made of the loop's
 * ContentInfo and MediaInfo) is listed out of the normal build: AppLogger extends this empty class
 * there. Under -Pall, and once the loop comes in, AppLogger extends the real one of its own package
 * (a class of its own package wins over this star-imported one); then this file goes.
 */
public abstract class AppLoggerState {
}
