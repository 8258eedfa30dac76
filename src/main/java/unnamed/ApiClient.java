/*
 * ApiClient builds and caches one ApiService that uses an OkHttp client with fixed timeouts and a
 * token interceptor. The client is rebuilt whenever the resolved base URL differs from the one it
 * was built for.
 */
package unnamed;

import android.text.TextUtils;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The one Retrofit client of the app's server; its address is the string resource api_base_url,
 *  or the system property api.base.url when set. */
public final class ApiClient {
    private static ApiService apiService;
    private static String serviceBaseUrl;

    private ApiClient() {
    }

    public static String getBaseUrl() {
        String url = System.getProperty("api.base.url");
        if (TextUtils.isEmpty(url)) {
            url = App.getInstance().getString(R.string.api_base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized ApiService getApi() {
        String baseUrl = getBaseUrl();
        // A changed system property triggers a full rebuild on the next call, and synchronized
        // keeps two threads from building at once.
        if (apiService == null || !baseUrl.equals(serviceBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String token = App.getInstance().getToken();
                        // Adds the stored token as a header only when it is non-empty and the
                        // request has no token header of its own; calls that send a token form
                        // field also get the header.
                        if (!TextUtils.isEmpty(token) && request.header("token") == null) {
                            request = request.newBuilder().header("token", token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            serviceBaseUrl = baseUrl;
        }
        return apiService;
    }
}
