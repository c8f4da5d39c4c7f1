package com.cylara.news.weather

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.nbcuni.telemundostation.telemundo39.R

/**
 * Shown once the system no longer asks for a location permission: explains why it is needed and
 * opens the app's settings page, where it can be granted.
 */
class LocationPermissionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val background = requireArguments().getBoolean(ARGS_BACKGROUND)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.location_permission_title)
            .setMessage(if (background) R.string.location_permission_background_msg else R.string.location_permission_msg)
            .setPositiveButton(R.string.location_permission_settings) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)),
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        const val TAG = "LocationPermissionDialog"
        private const val ARGS_BACKGROUND = "args_background"

        /** [background]: the background-location permission is the one missing. */
        fun newInstance(background: Boolean) = LocationPermissionDialog().apply {
            arguments = bundleOf(ARGS_BACKGROUND to background)
        }
    }
}
