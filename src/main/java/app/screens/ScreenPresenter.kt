package app.screens

/**
 * An aggregator screen: its host and the config of the screen it shows. DispatchRunnable kind 7
 * (which loads it with ScreenLoader(host, config).load(false)) is its only user.
 */
class ScreenPresenter(val host: ScreenLoader.Host, val config: ScreenLoader.Config)
