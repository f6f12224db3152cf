/*
 * Lets callers pair lock and unlock calls without depending on a concrete lock.
 */
package app.di

interface Lockable {
    fun lock()
    fun unlock()
}
