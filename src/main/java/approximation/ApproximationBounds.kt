/*
 * Holds an immutable lower and upper bound, both of the same type.
 */
package approximation

data class ApproximationBounds<T>(val lower: T, val upper: T)
