/*
 * Shows a dialog with a single text message taken from its arguments. newInstance stores the
 * message; onCreate reads it and onViewCreated binds it and wires every dismiss control.
 */
package com.cylara.news.weather.settings

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.cylara.news.core.extensions.viewBinding
import com.cylara.news.core.ui.AppDialogFragment
import com.cylara.news.home.databinding.FragmentMessageDialogBinding
import com.nbcuni.telemundostation.telemundo39.R

class MessageDialogFragment : AppDialogFragment(R.layout.fragment_message_dialog) {
    private val binding by viewBinding(FragmentMessageDialogBinding::bind)
    private var message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves the message empty instead of failing.
        message = requireArguments().getString(ARGS_MESSAGE) ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.messageText.text = message
        binding.dismissButton.setOnClickListener { dismiss() }
        // Nullable because some layout variants have no close button.
        binding.closeButton?.setOnClickListener { dismiss() }
        binding.toolbar.setNavigationOnClickListener { dismiss() }
    }

    companion object Factory {
        private const val ARGS_MESSAGE = "args_message"

        fun newInstance(message: String) = MessageDialogFragment().apply {
            arguments = bundleOf(ARGS_MESSAGE to message)
        }
    }
}
