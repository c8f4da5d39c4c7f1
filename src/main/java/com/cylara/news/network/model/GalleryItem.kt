package com.cylara.news.network.model

/** A gallery of images (maps and radar). */
data class GalleryItem(
    val title: String? = null,
    val items: List<GalleryImage>? = null,
) : ContentItem

data class GalleryImage(
    val title: String? = null,
    val imageUrl: String? = null,
)
