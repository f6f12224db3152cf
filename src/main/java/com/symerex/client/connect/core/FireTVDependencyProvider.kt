package com.symerex.client.connect.core

/**
 * The Fire TV integrations (e.g. the launcher's recommendations and catalog) that a Fire TV build
 * carries; [FireTVDependencyUtils] loads the implementation when it is on the class path. The TV
 * main screen starts it once the user is logged in.
 */
interface FireTVDependencyProvider {

    fun start()
}
