package app.di2

/**
 * The binding of UtilityFactory kind 1, its only user: an instance made for each request. Nothing
 * in the app asks for that kind or reads a member of it, so it carries none.
 */
class CallbackShim
