package com.cylara.news.weather.settings

import androidx.annotation.LayoutRes
import com.cylara.news.core.ui.AppDialogFragment

/** A settings dialog showing [layoutId], its `@Inject` fields filled on attach. */
open class BaseDialogFragment(@LayoutRes layoutId: Int) : AppDialogFragment(layoutId)
