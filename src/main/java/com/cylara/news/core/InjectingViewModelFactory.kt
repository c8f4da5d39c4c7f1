package com.cylara.news.core

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.cylara.news.NewsApplication

/**
 * Builds a ViewModel from its constructor: a [SavedStateHandle] parameter gets the owner's state,
 * an [Application] the app, and every other parameter the app's singleton of that type.
 */
class InjectingViewModelFactory(
    private val app: NewsApplication,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val constructor = modelClass.constructors.maxByOrNull { it.parameterCount }
            ?: error("${modelClass.name} has no public constructor")
        val args = constructor.parameterTypes.map {
            when (it) {
                SavedStateHandle::class.java -> handle
                Application::class.java -> app
                else -> app.get(it)
            }
        }
        return modelClass.cast(constructor.newInstance(*args.toTypedArray()))!!
    }
}
