/*
 * Binds a message dialog: the message text, a dismiss button, a toolbar and a close button that
 * may be missing from a layout variant, all found once by id.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R

/** View binding of `res/layout/fragment_message_dialog.xml`. */
class FragmentMessageDialogBinding private constructor(
    private val rootView: View,
    val messageText: TextView,
    val dismissButton: View,
    val closeButton: View?,
    val toolbar: Toolbar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates detached, attaches only on request, then binds.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMessageDialogBinding {
            val root = inflater.inflate(R.layout.fragment_message_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments follow constructor order; closeButton is the only lookup allowed to come back
         * null.
         */
        fun bind(view: View) = FragmentMessageDialogBinding(
            view, view.findViewById(R.id.messageText), view.findViewById(R.id.dismissButton),
            view.findViewById(R.id.closeButton), view.findViewById(R.id.toolbar),
        )
    }
}
