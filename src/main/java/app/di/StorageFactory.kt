/*
 * Declares factory methods that build LockBasedStorageManager helper objects from supplied compute
 * functions; createStorage alone takes three functions and has a nullable result.
 */
package app.di

import X9.a_2
import X9.l_2
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

interface StorageFactory {
    fun createCacheFactory(): LockBasedStorageManager.b_2

    fun createLockProvider(): LockBasedStorageManager.c_2

    fun createMemoizedFunction(
        compute: a_2
    ): LockBasedStorageManager.f_2

    fun createMemoizedFunctionWithNullable(
        compute: l_2
    ): LockBasedStorageManager.j_2

    fun createNotNullLazyValue(
        compute: a_2
    ): LockBasedStorageManager.h_2

    fun createNullableLazyValue(
        compute: l_2
    ): LockBasedStorageManager.k_2

    /**
     * The return type is nullable, so callers must handle a null storage.
     */
    fun createStorage(
        computation: a_2,
        onRecursion: l_2,
        onPostCompute: l_2
    ): kotlin.reflect.jvm.internal.impl.storage.b_2?
}
