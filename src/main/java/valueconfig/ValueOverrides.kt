package valueconfig

/**
 * The override layer for fixed values the build carries; [priority] orders it against the other layers.
 */
class ValueOverrides(val priority: Int)
