package app.alerts

/**
 * The EAN alert screen under the name the EAN listener's flow gives its renderer (EanAlertSupplier kind 0,
 * EanAlertSubscriber): one alert screen shown at a time.
 */
typealias SeriesCallback = EanAlertFragment
