// Stand-in for the maker's RETA analytics SDK (com.tivo.kmm.reta), not served by Maven Central:
// the levels its logger reports at, in the order RetaLogManager.logWithLevel maps them.
package com.tivo.kmm.reta.log;

public enum LogLevel {
    VERBOSE,
    INFO,
    DEBUG,
    WARN,
    ERROR,
    ASSERT
}
