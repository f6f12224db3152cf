package app.player;

import A0.N_2;

import C0.e_2;
import C0.f_2;

import W0.g_2;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HttpBytesLoader {
    /**
     * Returns the whole response as one byte array. Null extraHeaders is treated as no extra
     * headers.
     */
    public static byte[] fetchBytes(D0.b_2.a_2 request, String uri, byte[] body, HashMap extraHeaders) throws IOException {
        C0.a_2 dataSource = new D0.b_2(request.b, request.a);

        g_2 eventDispatcher = request.c;
        if (eventDispatcher != null) {
            // The event dispatcher is attached only when the request carries one.
            dataSource.h(eventDispatcher);
        }

        Map headers = extraHeaders != null ? extraHeaders : Collections.emptyMap();

        Uri uri1 = Uri.parse(uri);
        A0.a_2.g(uri1, "The uri must be set.");

        f_2 dataSpec = new f_2(uri1, 2, body, headers, 0L, -1L, null, 1);
        e_2 inputStream = new e_2(dataSource, dataSpec);

        try {
            return Z3.a_2.b(inputStream);
        } finally {
            // The stream is closed in finally, so it is released even when reading throws.
            N_2.h(inputStream);
        }
    }
}
