package typesystem

/**
 * Extends TypeConstructorMarker, not TypeMarker, so constructor queries accept it.
 */
interface DefinitelyNotNullMarker : TypeConstructorMarker
