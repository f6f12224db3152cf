/*
 * Top-level container whose persons list defaults to empty when absent.
 */
package com.symerex.client.rest.data

data class PersonsRoot(
    var persons: List<Person> = listOf()
)
