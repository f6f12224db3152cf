package mobileservices

import services.ServiceRegistry

/**
 * The phone and tablet service implementation that ServiceInitTask installs.
 */
class MobileServiceImpl : ServiceRegistry()
