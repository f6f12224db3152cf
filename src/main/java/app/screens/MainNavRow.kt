package app.screens

import androidx.leanback.widget.L_2
import com.symerex.client.connect.core.menu.MainNavDisplayItem

/**
 * Row holding the main navigation [MainNavDisplayItem]s.
 */
class MainNavRow(val items: List<MainNavDisplayItem>) : L_2()
