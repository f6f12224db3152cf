package services

/**
 * The platform's service implementation, installed once at start-up: the phone's by
 * ServiceInitTask, while Fire TV keeps whatever it already holds.
 */
open class ServiceRegistry {
    companion object {
        @JvmStatic
        var implementation: ServiceRegistry? = null
    }
}
