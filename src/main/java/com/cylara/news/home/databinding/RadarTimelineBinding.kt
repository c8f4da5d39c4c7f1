/*
 * Gathers the radar timeline's controls from one root view so callers reach them as typed
 * properties. Every lookup happens once, in bind, and the private constructor only stores the
 * results. inflate creates the layout without attaching it, adds it to the parent itself only when
 * attachToParent is true, and then calls bind.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R
import com.cylara.news.weather.interactiveradar.RadarLayerSelectorView
import com.cylara.news.weather.interactiveradar.RadarSeekBar

/** View binding of `res/layout/radar_timeline.xml`. */
class RadarTimelineBinding private constructor(
    private val rootView: LinearLayout,
    val playPauseButton: ImageButton,
    val pastTimeText: TextView,
    val seekBar: RadarSeekBar,
    val futureTimeText: TextView,
    val selector: RadarLayerSelectorView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RadarTimelineBinding {
            val root = inflater.inflate(R.layout.radar_timeline, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The view must be the timeline's own LinearLayout, since the controls are searched only
         * among its descendants.
         */
        fun bind(view: View): RadarTimelineBinding = RadarTimelineBinding(
            view as LinearLayout,
            view.findViewById(R.id.playPauseButton),
            view.findViewById(R.id.pastTimeText),
            view.findViewById(R.id.seekBar),
            view.findViewById(R.id.futureTimeText),
            view.findViewById(R.id.selector),
        )
    }
}
