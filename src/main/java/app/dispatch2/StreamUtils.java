/*
 * Bridges spliterators to streams and completes futures with Retrofit responses.
 */
package app.dispatch2;

import java.util.Spliterator;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import retrofit2.Response;

public final class StreamUtils {

    public static Stream streamOf(Spliterator spliterator) {
        // Passing false makes the resulting stream sequential rather than parallel.
        return StreamSupport.stream(spliterator, false);
    }

    public static void completeWithResponse(CompletableFuture future, Response response) {
        future.complete(response);
    }
}
