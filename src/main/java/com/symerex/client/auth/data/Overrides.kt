package com.symerex.client.auth.data

import com.symerex.client.connect.core.util.ClientOverrides
import systemidconfig.SystemIdOverrides
import tester.TesterOverrides
import valueconfig.ValueOverrides

/**
 * The override layers that sign-in and the REST settings consult, each with its priority; the
 * Application installs them at start.
 */
object Overrides {
    @JvmStatic
    var valueOverrideConfig: ValueOverrides? = null

    @JvmStatic
    var systemIdOverrideConfig: SystemIdOverrides? = null

    @JvmStatic
    var testerOverrideConfig: TesterOverrides? = null

    @JvmStatic
    var clientOverrideConfig: ClientOverrides? = null
}
