/*
 * Receives the Retrofit answer for the promoted apps. When the answer carries a list, it swaps
 * that list into the grid's adapter; any other outcome leaves the grid showing only sounds.
 */
package base.app.ads.alert

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tellara.memes.random.sounds.AppJSONResponse
import tellara.memes.random.sounds.MainActivity

/**
 * Hands the promoted apps to the grid's adapter. A failed call is only logged.
 */
class AppsCallback(private val activity: MainActivity) : Callback<AppJSONResponse> {

    override fun onResponse(call: Call<AppJSONResponse>, response: Response<AppJSONResponse>) {
        val apps = response.body()?.apps
        // Retrofit gives a null body for non-2xx answers, and apps is null when the JSON lacks it;
        // both cases end here.
        if (apps == null) {
            Log.w("AppsCallback", "No apps: HTTP ${response.code()}")
            return
        }
        // The grid is only touched on the main thread.
        activity.runOnUiThread {
            activity.adapter.apps = apps
            activity.adapter.notifyDataSetChanged()
        }
    }

    override fun onFailure(call: Call<AppJSONResponse>, t: Throwable) {
        Log.w("AppsCallback", "Apps not loaded", t)
    }
}
