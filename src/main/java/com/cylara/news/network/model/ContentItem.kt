package com.cylara.news.network.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** A piece of backend content; the JSON field "type" names its class. */
interface ContentItem

/** Reads a [ContentItem] as the class its "type" names; unknown types read as null. */
class ContentItemDeserializer : JsonDeserializer<ContentItem?> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ContentItem? {
        val type = json.asJsonObject.get("type")?.asString
        return TYPES[type]?.let { context.deserialize<ContentItem>(json, it) }
    }

    companion object {
        val TYPES: Map<String, Class<out ContentItem>> = mapOf(
            "schedule" to ScheduleContent::class.java,
            "gallery" to GalleryItem::class.java,
            "video" to Video::class.java,
        )
    }
}
