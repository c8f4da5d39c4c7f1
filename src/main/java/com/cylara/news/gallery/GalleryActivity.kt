/*
 * Shows a gallery's images in a horizontal pager, one page per image, opened at a requested page
 * under a toolbar title taken from the launching intent, and reports a page view to analytics once
 * the layout is built. createIntent packs the four extras that onCreate reads back by the same
 * keys. The gallery travels as a Parcelable extra, so a missing gallery gives an empty pager
 * instead of a crash. PageAdapter reads each image's title and resolved URL when a page is bound.
 */
package com.cylara.news.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cylara.news.analytics.adobe.AnalyticsKeys
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.network.model.GalleryImage
import com.cylara.news.network.model.GalleryItem
import com.cylara.news.news.ui.atoms.ThumbnailView
import com.cylara.news.newsApplication
import com.cylara.news.weather.forecast.gallery.resolveImageUrl
import com.nbcuni.telemundostation.telemundo39.R

/** A gallery's images full screen, one page each, opened at the given position under the given title. */
class GalleryActivity : AppCompatActivity() {
    /**
     * Set in onCreate; touching it earlier throws because it is lateinit.
     */
    lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // Null when the extra is absent, which leads to an empty image list and an empty analytics
        // title below.
        val gallery = intent.getParcelableExtra<GalleryItem>(EXTRA_GALLERY)
        val section = intent.getStringExtra(EXTRA_SECTION).orEmpty()
        findViewById<Toolbar>(R.id.gallery_toolbar).apply {
            title = intent.getStringExtra(EXTRA_TITLE)
            setNavigationOnClickListener { finish() }
        }
        pager = findViewById(R.id.gallery_pager)
        pager.adapter = PageAdapter(gallery?.items.orEmpty())
        // Must run after the adapter is set so the position has pages to land on; false skips the
        // scroll animation.
        pager.setCurrentItem(intent.getIntExtra(EXTRA_POSITION, 0), false)
        // The page name joins the section, the fixed word gallery and the gallery title, which is
        // empty when no gallery came.
        newsApplication.get(AnalyticsManager::class.java).trackPageView(
            AnalyticsKeys.pageName(section, "gallery", gallery?.title.orEmpty()),
            Template.WEATHER_LANDING, ContentType.WEATHER, section, null, null,
        )
    }

    /**
     * Holds the image list handed over in onCreate; each image becomes one full page.
     */
    private class PageAdapter(val images: List<GalleryImage>) : RecyclerView.Adapter<PageAdapter.Page>() {
        class Page(view: View) : RecyclerView.ViewHolder(view) {
            val image: ThumbnailView = view.findViewById(R.id.gallery_image)
            val title: TextView = view.findViewById(R.id.gallery_title)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Page(LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_page, parent, false))

        /**
         * Reads the image at position on every bind, so a recycled page never keeps a previous
         * page's title or picture; the URL is passed through resolveImageUrl together with the
         * page view.
         */
        override fun onBindViewHolder(holder: Page, position: Int) {
            holder.title.text = images[position].title
            holder.image.setImageURI(resolveImageUrl(holder.itemView, images[position].imageUrl))
        }

        override fun getItemCount() = images.size
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_POSITION = "position"
        const val EXTRA_SECTION = "section"
        const val EXTRA_GALLERY = "gallery"

        /**
         * Builds the intent onCreate expects; position is the zero-based page to show first, and a
         * null gallery is allowed.
         */
        fun createIntent(context: Context, title: String, position: Int, section: String, gallery: GalleryItem?): Intent =
            Intent(context, GalleryActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_SECTION, section)
                .putExtra(EXTRA_GALLERY, gallery)
    }
}
