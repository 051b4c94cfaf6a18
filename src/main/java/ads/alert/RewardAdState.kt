/*
 * Binds the sound grid. The first sounds.size positions play asset sounds through the shared
 * MediaPlayer and record the choice on MainActivity; later positions open a promoted app's link.
 * Until AppsCallback replaces apps, the grid shows only sounds.
 */
package ads.alert

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import tellara.memes.random.sounds.AppJSONResponse
import tellara.memes.random.sounds.MainActivity

/**
 * The grid's adapter: a button for each sound in assets/sounds, then a row for each promoted app.
 */
class RewardAdState(val sounds: List<String>, private val activity: MainActivity, @JvmField val mediaPlayer: MediaPlayer) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Filled by AppsCallback when the apps API answers. */
    var apps: List<AppJSONResponse.App> = emptyList()

    override fun getItemCount() = sounds.size + apps.size

    /**
     * Every row is a bare Button and viewType is ignored, so binding must set both the text and
     * the listener each time a view is reused.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(Button(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val button = holder.itemView as Button
        if (position < sounds.size) {
            val sound = sounds[position]
            button.text = sound.substringBeforeLast('.')
            button.setOnClickListener { play(sound) }
        } else {
            // For example, with 3 sounds and 1 app, position 3 maps to apps[0].
            val app = apps[position - sounds.size]
            button.text = app.name
            button.setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.link))) }
        }
    }

    private fun play(sound: String) {
        activity.selectedSound = sound
        // reset returns the player to its idle state from any state, and setDataSource needs that
        // state, for example while a previous sound still plays.
        mediaPlayer.reset()
        val descriptor = activity.assets.openFd("sounds/$sound")
        mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
        descriptor.close()
        mediaPlayer.prepare()
        mediaPlayer.start()
    }
}
