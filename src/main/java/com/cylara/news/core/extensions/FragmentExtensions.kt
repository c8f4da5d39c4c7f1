package com.cylara.news.core.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A value made once, on first use, for the fragment's whole life. */
fun <T> Fragment.fragmentLazy(init: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, init)

/** A value made on first use while the fragment has a view, and dropped when that view is destroyed. */
fun <T> Fragment.viewLifecycleLazy(init: () -> T): ReadOnlyProperty<Fragment, T> =
    ViewLifecycleProperty { init() }

/** The binding of the fragment's view, made with [bind] on first use while the view exists. */
fun <T> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    ViewLifecycleProperty { bind(it.requireView()) }

private class ViewLifecycleProperty<T>(private val init: (Fragment) -> T) :
    ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {
    private var value: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        value ?: init(thisRef).also {
            value = it
            thisRef.viewLifecycleOwner.lifecycle.addObserver(this)
        }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        value = null
    }
}
