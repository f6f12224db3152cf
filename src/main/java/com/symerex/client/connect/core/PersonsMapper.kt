package com.symerex.client.connect.core

import com.symerex.client.rest.data.PersonsRoot
import io.reactivex.rxjava3.functions.Function as Function2
/**
 * Returns the persons field as it is, including null.
 */
object PersonsMapper : Function2<PersonsRoot, Any?> {
    override fun apply(t: PersonsRoot): Any? {
        return t.persons
    }
}
