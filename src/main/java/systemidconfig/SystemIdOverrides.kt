package systemidconfig

/**
 * The override layer for system ids (device and operator ids) set on the device; [priority] orders it against the other layers.
 */
class SystemIdOverrides(val priority: Int)
