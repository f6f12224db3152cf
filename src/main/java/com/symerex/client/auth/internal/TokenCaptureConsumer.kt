package com.symerex.client.auth.internal

import io.reactivex.rxjava3.functions.Consumer as Consumer2
import com.symerex.platform.identity.dto.Token
import kotlin.jvm.internal.Ref

// Stores each emitted token in the shared reference.
class TokenCaptureConsumer<T>(@JvmField val tokenRef: Ref.ObjectRef<Token>) : Consumer2<Token> {
    /**
     * Overwrites any earlier token, so the reference holds only the latest one.
     */
    override fun accept(token: Token) {
        tokenRef.element = token
    }
}
