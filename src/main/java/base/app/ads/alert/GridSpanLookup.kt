/*
 * Gives each grid position its column span from the adapter's sound count: with 3 sounds, position
 * 2 spans 1 column and position 3 spans 2.
 */
package base.app.ads.alert

import androidx.recyclerview.widget.GridLayoutManager
import tellara.memes.random.sounds.MainActivity

/**
 * A sound takes one of the grid's two columns; a promoted app takes the whole row.
 */
class GridSpanLookup(private val activity: MainActivity) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int) = if (position < activity.adapter.sounds.size) 1 else 2
}
