package com.cylara.news.core.ui

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.cylara.news.newsApplication

/** A dialog showing the layout [layoutId]; its `@Inject` fields are filled on attach. */
open class AppDialogFragment(@LayoutRes layoutId: Int) : DialogFragment(layoutId) {
    override fun onAttach(context: Context) {
        context.newsApplication.inject(this)
        super.onAttach(context)
    }
}
