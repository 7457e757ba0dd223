package app.beauty.editor.api;

import app.beauty.editor.model.AppListResponse;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The app-list server's one call.
 */
public interface ApiService {

    /**
     * A relative path, so Retrofit resolves it against ApiClient.baseUrl.
     */
    @GET("apps.json")
    Call<AppListResponse> getAppList();
}
