/*
 * Builds a Retrofit client for the Api interface and exposes its apps request as an unexecuted
 * Call through getApps.
 */
package tellara.memes.random.sounds;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@Keep
public final class Rest {
    private Api api;

    public Rest() {

        // The base URL comes from the api.url system property when it is set, else from the
        // default. The scalars converter is added before Gson, so Retrofit tries it first for each
        // type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "https://api.soundboard.example/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        Api service = retrofit.create(Api.class);
        this.api = service;
    }

    public final Call<AppJSONResponse> getApps() {
        return this.api.getApps();
    }
}
