package app.screens

import androidx.leanback.widget.Row
import com.symerex.client.connect.core.menu.MainNavDisplayItem

/**
 * Row holding the main navigation [MainNavDisplayItem]s.
 */
class MainNavRow(val items: List<MainNavDisplayItem>) : Row()
