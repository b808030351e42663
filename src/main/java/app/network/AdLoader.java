/*
 * Runs one Retrofit GET of the full ads URL and delivers the parsed NativeAdResponse through the
 * caller's callback.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import app.model.NativeAdResponse;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Fetches the house ads JSON from the configured URL. */
public class AdLoader {
    interface AdService {
        @GET
        Call<NativeAdResponse> get(@Url String url);
    }

    /** The callback runs on the main thread. */
    public static void loadNativeAds(Callback<NativeAdResponse> callback, String url) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Retrofit requires a base URL, which is taken as the root of the given URL, while the
        // @Url argument names the full address. The callback executor posts results to the main
        // looper. HttpUrl.get throws on a malformed URL before any request is made.
        new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(AdService.class)
                .get(url)
                .enqueue(callback);
    }
}
