package com.cylara.news.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A gallery of images (maps and radar). */
@Parcelize
data class GalleryItem(
    val title: String? = null,
    val items: List<GalleryImage>? = null,
) : ContentItem, Parcelable

/** One image of a gallery; [imageUrl] may be relative to the backend's base URL. */
@Parcelize
data class GalleryImage(
    val title: String? = null,
    val imageUrl: String? = null,
) : Parcelable
