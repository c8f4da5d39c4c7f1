/*
 * Binds GalleryImage items into cards. The title goes into a TextView, and the image URL is
 * resolved against the configured base before it is loaded into a ThumbnailView. A tap first
 * records an analytics action with the image's title, then passes the card's current adapter
 * position to the GalleryClickListener. Diffing matches images by URL and treats equal objects as
 * unchanged.
 */
package com.cylara.news.weather.forecast.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.config.ConfigUtils
import com.cylara.news.network.model.GalleryImage
import com.cylara.news.news.ui.atoms.ThumbnailView
import com.cylara.news.newsApplication
import com.nbcuni.telemundostation.telemundo39.R

/** The maps & radar strip: a card per gallery image; a tap is tracked and reported with its position. */
class MapsAndRadarGalleryAdapter(
    private val analyticsManager: AnalyticsManager,
    private val listener: GalleryClickListener,
) : ListAdapter<GalleryImage, MapsAndRadarGalleryAdapter.ImageViewHolder>(DIFF) {

    /**
     * Receives a position in this adapter's current list, not the item itself, so the receiver
     * must index the same list that was submitted.
     */
    interface GalleryClickListener {
        fun onGalleryItemClick(position: Int)
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ThumbnailView = view.findViewById(R.id.gallery_image)
        val title: TextView = view.findViewById(R.id.gallery_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImageViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_maps_radar_gallery, parent, false)
    )

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        // Looks up ConfigUtils from the application on every bind to resolve the URL; a null URL
        // stays null.
        holder.image.setImageURI(resolveImageUrl(holder.itemView, item.imageUrl))
        holder.itemView.setOnClickListener {
            // Reads the position when the tap happens instead of capturing the bound position,
            // because items can move without a rebind. NO_POSITION means the holder no longer maps
            // to an item, so the tap is dropped.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            analyticsManager.trackAction(ActionModule.WEATHER_CLICK, "maps & radar: ${getItem(at).title}")
            listener.onGalleryItemClick(at)
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<GalleryImage>() {
            // Two images with the same URL count as one item; two null URLs also match.
            override fun areItemsTheSame(a: GalleryImage, b: GalleryImage) = a.imageUrl == b.imageUrl
            override fun areContentsTheSame(a: GalleryImage, b: GalleryImage) = a == b
        }
    }
}

/** [url] against the backend's base URL (absolute URLs stay as they are). */
fun resolveImageUrl(view: View, url: String?): String? =
    url?.let { view.context.newsApplication.get(ConfigUtils::class.java).resolve(it) }
