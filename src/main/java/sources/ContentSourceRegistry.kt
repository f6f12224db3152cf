package sources

/** The client's section data sources, under the package ModuleChildActivity names them by. */
typealias ContentSourceRegistry = app.aggregator.sources.ContentSourceRegistry
