package typesystem

/**
 * Captured types are TypeMarkers, so TypeMarker operations accept them.
 */
interface CapturedTypeMarker : TypeMarker
