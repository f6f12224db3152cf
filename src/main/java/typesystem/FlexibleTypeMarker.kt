package typesystem

/**
 * Flexible types are TypeMarkers and can be passed wherever one is taken.
 */
interface FlexibleTypeMarker : TypeMarker
