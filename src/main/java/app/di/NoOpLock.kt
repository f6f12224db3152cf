/*
 * Lockable whose lock and unlock do nothing, for callers that need no locking.
 */
package app.di

object NoOpLock: Lockable{
    override fun lock() {}
    override fun unlock() {}
}
