package stubs.server;

import java.util.List;
import java.util.Map;

import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.interceptors.CarrierProductInterceptor;

import okhttp3.OkHttpClient;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

/** Builds the app's Retrofit interfaces against a freshly started stub server, and reads their answers. */
public final class StubRest {
    private StubRest() { }

    /** Restarts the server (so each test class starts from the data files) and returns the interface. */
    public static <T> T fresh(Class<T> type) {
        StubServer.stop();
        return api(type);
    }

    /** The app's own interceptor fills the carrier/product/version placeholder of the interfaces' paths. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new CarrierProductInterceptor(carrierProduct())).build();

    private static MobiRestSettings carrierProduct() {
        MobiRestSettings settings = new MobiRestSettings("http", "127.0.0.1", 0, "stub-device", null, null);
        settings.setCarrierProductVersion("harbor/connect/5.0");
        return settings;
    }

    public static <T> T api(Class<T> type) {
        return new Retrofit.Builder().baseUrl(StubServer.start()).client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build().create(type);
    }

    public static <T> T await(Observable<T> o) {
        return o.toBlocking().single();
    }

    public static <T> T await(io.reactivex.rxjava3.core.Observable<T> o) {
        return o.blockingSingle();
    }

    /** The HTTP status an RxJava 3 call ends with (200 for any success). */
    public static int status(io.reactivex.rxjava3.core.Observable<?> o) {
        try {
            o.blockingSingle();
            return 200;
        } catch (HttpException e) {
            return e.code();
        }
    }

    /** The HTTP status the call ends with (200 for any success). */
    public static int status(Observable<?> o) {
        try {
            o.toBlocking().single();
            return 200;
        } catch (HttpException e) {
            return e.code();
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(Object answer, String key) {
        return (List<Map<String, Object>>) ((Map<String, Object>) answer).get(key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> item(Map<String, Object> content) {
        Map<String, Object> in = content.containsKey("result") ? (Map<String, Object>) content.get("result") : content;
        return (Map<String, Object>) in.get(content.get("ref_type"));
    }
}
