package typesystem

interface TypeEqualityChecker {
    /**
     * Contract for type equality, inherited by TypeSystemContext alongside constructor equality.
     */
    fun equalTypes(first: TypeMarker, second: TypeMarker): Boolean
}
