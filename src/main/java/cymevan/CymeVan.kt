package cymevan

/**
 * The inline info loaded for the selected guide entry, bound into the inline info view.
 */
interface CymeVan
