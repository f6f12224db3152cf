package typesystem

/**
 * Type parameters are constructor markers, so constructor queries apply to them.
 */
interface TypeParameterMarker : TypeConstructorMarker
