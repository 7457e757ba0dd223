package app.beauty.editor.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reaches the app-list server at baseUrl, which LaunchActivity takes from the string resource
 * app_list_base_url when nothing has set it before.
 */
public class ApiClient {

    /**
     * Must be set before getService and end in "/", as Retrofit requires; a null base URL throws
     * when the builder reads it.
     */
    public static String baseUrl;

    /**
     * Each call builds a new Retrofit and Handler, so callers keep the returned service rather
     * than calling this per request.
     */
    public static ApiService getService() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread (Retrofit's Android
                // default, named here so it holds wherever Retrofit detects its platform).
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        return retrofit.create(ApiService.class);
    }
}
