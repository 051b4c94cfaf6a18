/*
 * Retrofit endpoint for the promoted apps, at a path relative to the base URL.
 */
package tellara.memes.random.sounds;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    // The promoted apps.
    @GET("apps")
    Call<AppJSONResponse> getApps();
}
