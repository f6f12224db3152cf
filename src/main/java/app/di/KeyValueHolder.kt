/*
 * Generic marker interface with key and value type parameters and no members.
 */
package app.di

interface KeyValueHolder<K, V>
