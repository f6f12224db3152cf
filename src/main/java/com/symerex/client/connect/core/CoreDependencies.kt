package com.symerex.client.connect.core

/**
 * A fresh value that the app's core providers hand out when their kind binds nothing else: the
 * aggregator TaskDispatcher's provider arm (every kind other than 11) is its only user.
 */
class CoreDependencies
