package com.cylara.news

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.SharedPreferenceStorage
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import javax.inject.Inject
import timber.log.Timber

/**
 * The app's [Application]. It creates each singleton once, on first use, from its constructor's
 * parameters (no annotation processor runs), and fills the `@Inject` fields of the fragments and
 * views that ask for it with [inject].
 */
class NewsApplication : Application() {
    private val singletons = HashMap<Class<*>, Any>()

    override fun onCreate() {
        super.onCreate()
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        // Java heap buffers for image bytes: the JVM host has none of Fresco's native libraries
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
        val workConfiguration = Configuration.Builder().build()
        try {
            WorkManager.initialize(this, workConfiguration)
        } catch (e: IllegalStateException) {
            // Already set up by an earlier Application in this process (a host that re-creates it):
            // this one gets its own, so work runs with this Application's context and singletons.
            Timber.d(e, "WorkManager already initialized")
            WorkManagerImpl.setDelegate(
                WorkManagerImpl(this, workConfiguration, WorkManagerTaskExecutor(workConfiguration.taskExecutor)),
            )
        }
    }

    /** The one instance of [type]; interfaces resolve to the class that implements them here. */
    @Synchronized
    fun <T : Any> get(type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return (singletons[type] ?: create(type).also { singletons[type] = it }) as T
    }

    private fun create(type: Class<*>): Any = when (type) {
        Context::class.java, Application::class.java, NewsApplication::class.java -> this
        PreferenceStorage::class.java -> get(SharedPreferenceStorage::class.java)
        WorkManager::class.java -> WorkManager.getInstance(this)
        else -> {
            val constructor = type.constructors.maxByOrNull { it.parameterCount }
                ?: error("${type.name} has no public constructor to create it with")
            constructor.newInstance(*constructor.parameterTypes.map { get(it) }.toTypedArray())
        }
    }

    /** Sets every `@Inject` field of [target] and its superclasses to its singleton. */
    fun inject(target: Any) {
        var type: Class<*>? = target.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (field.isAnnotationPresent(Inject::class.java)) {
                    field.isAccessible = true
                    field.set(target, get(field.type))
                }
            }
            type = type.superclass
        }
    }
}

val Context.newsApplication: NewsApplication
    get() = applicationContext as NewsApplication
