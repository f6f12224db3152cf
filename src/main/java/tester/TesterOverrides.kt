package tester

/**
 * The override layer for the values that the tester app left; [priority] orders it against the
 * other layers, and 0 keeps it under all of them.
 */
class TesterOverrides(val priority: Int)
