/*
 * Always reports exactly one row: a ProgressBar built in code, with nothing to bind. It can stand
 * in for a list while its data is still loading.
 */
package com.cylara.news.nbcsports.scores.adapter

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/** A list's one row while its data loads: a spinner. */
class LoadingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun getItemCount(): Int = 1
}
