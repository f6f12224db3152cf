/*
 * Holds a single shared key, typed to TypeInfo, named BodyTypeAttributeKey.
 */
package app.http.engine

import io.ktor.util.a_2
import types.TypeInfo

object BodyTypeAttributes {
    val BodyTypeKey = a_2<TypeInfo>("BodyTypeAttributeKey")
}
