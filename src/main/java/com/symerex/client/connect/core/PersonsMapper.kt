/*
 * Maps a PersonsRoot to its persons list as an RxJava Function, so it can be passed straight to a
 * map operator.
 */
package com.symerex.client.connect.core

import com.symerex.client.rest.data.Person
import com.symerex.client.rest.data.PersonsRoot
import io.reactivex.rxjava3.functions.Function as Function2
/**
 * Returns the persons field as it is.
 */
object PersonsMapper : Function2<PersonsRoot, List<Person>> {
    override fun apply(t: PersonsRoot): List<Person> {
        return t.persons
    }
}
