package tester

import android.content.Context
import settings.SettingsStore

/**
 * Tester overrides: the context they are read with, their [store], and whether they apply. The
 * Application sets all three at start.
 */
object TesterSettings {
    lateinit var context: Context
    lateinit var store: SettingsStore
    var enabled = false
}
