package com.symerex.client.rest.diagcodes

import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.lang.reflect.Type

/**
 * Adapts API methods that return RxJava types: RxJava 3's (the client.rest interfaces), whose
 * stream errors are mapped to exceptions that carry the diagnostic code of the method, and RxJava
 * 1's (the platform interfaces), which pass as they are.
 */
class MobiRxCallAdapterFactory(
    private val rxFactories: List<CallAdapter.Factory> = listOf(RxJava3CallAdapterFactory.create(), RxJavaCallAdapterFactory.create())
) : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val realCallAdapter = rxFactories.firstNotNullOfOrNull { it.get(returnType, annotations, retrofit) } ?: return null
        return RxJavaWithDiagCodesCallAdapter(realCallAdapter)
    }
}
