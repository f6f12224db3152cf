package app.di2

import com.symerex.client.connect.core.AppManager

/**
 * Root module of the dependency graph, holding the application's [AppManager].
 */
class AppScope(val appManager: AppManager)
