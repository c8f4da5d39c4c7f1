package com.cylara.news.weather

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewbinding.ViewBinding

/** The weather screen's base: its landscape layout is one MotionLayout, portrait uses bottom sheets. */
abstract class BaseWeatherFragment<VB : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : BaseBindingFragment<VB>(inflate) {
    fun isLandscapeLayout(): Boolean = binding.root is MotionLayout

    fun isBindingInitialized(): Boolean = isBindingAvailable()
}
