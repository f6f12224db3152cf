package com.symerex.client.rest.diagcodes

import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.lang.reflect.Type

/**
 * Adapts API methods that return RxJava 3 types through [RxJava3CallAdapterFactory], mapping the
 * errors of the streams to exceptions that carry the diagnostic code of the method.
 */
class MobiRxCallAdapterFactory(
    private val rxFactory: CallAdapter.Factory = RxJava3CallAdapterFactory.create()
) : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val realCallAdapter = rxFactory.get(returnType, annotations, retrofit) ?: return null
        return RxJavaWithDiagCodesCallAdapter(realCallAdapter)
    }
}
