/*
 * Shows a dialog for a single saved location passed in through arguments and saves it through the
 * activity-scoped LocationViewModel when the user taps add. newInstance stores the location in the
 * arguments, and onViewCreated reads it back into a LocationItemModel for data binding. Every way
 * of closing the dialog ends in onDismiss, which calls an optional listener.
 */
package com.cylara.news.weather.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.cylara.news.core.extensions.viewBinding
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.home.databinding.FragmentAddLocationBinding
import com.cylara.news.weather.LocationViewModel
import com.nbcuni.telemundostation.telemundo39.R
import javax.inject.Inject

class AddLocationFragment : BaseDialogFragment(R.layout.fragment_add_location) {
    private val binding by viewBinding(FragmentAddLocationBinding::bind)
    private val locationViewModel by activityViewModels<LocationViewModel>()

    private lateinit var location: SavedLocation

    @Inject
    lateinit var locationHelper: LocationHelper

    fun interface DismissListener {
        fun onDismiss()
    }

    private var dismissListener: DismissListener? = null

    /**
     * Returns this so the call can follow newInstance. The listener lives only in this instance
     * and is not kept in the arguments.
     */
    fun setDismissListener(listener: DismissListener): AddLocationFragment {
        dismissListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener runs before the superclass handles the dismissal.
        dismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument crashes here, so instances must come from newInstance.
        location = requireArguments().getParcelable(ARGS_LOCATION)!!
        binding.model = LocationItemModel(requireContext(), location, locationHelper)
        // A tap anywhere on the root closes the dialog.
        binding.root.setOnClickListener { dismiss() }
        // The binding field is nullable because at least one layout variant has no close button.
        binding.closeButton?.setOnClickListener {
            dismiss()
        }
        binding.toolbar.setNavigationOnClickListener { dismiss() }
        binding.addButton.setOnClickListener {
            // Dismisses on the first result from the save, observed against the view lifecycle so
            // the observer is dropped if the view is destroyed first.
            locationViewModel.saveLocation(binding.model!!.location)
                .observe(viewLifecycleOwner) { dismiss() }
        }
    }

    companion object Factory {
        private const val ARGS_LOCATION = "args_location"

        fun newInstance(location: SavedLocation) = AddLocationFragment().apply {
            arguments = bundleOf(ARGS_LOCATION to location)
        }
    }
}
