/*
 * Dialog that lets the user pick a chart graph type and reports the result when it closes.
 * newInstance stores the starting type in the arguments, onViewCreated reads it and checks the
 * matching option, and a click on an option stores the new type and dismisses. onDismiss then
 * hands the stored type to the dismiss listener, so closing through the backdrop, root or toolbar
 * reports the unchanged starting type.
 */
package com.cylara.news.weather.forecast.hourly

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.cylara.news.core.extensions.viewBinding
import com.cylara.news.core.ui.AppDialogFragment
import com.cylara.news.home.databinding.FragmentGraphTypeSelectorBinding
import com.nbcuni.telemundostation.telemundo39.R

class GraphTypeSelectorFragment : AppDialogFragment(R.layout.fragment_graph_type_selector) {

    /**
     * Set in onViewCreated and read by onDismiss, so it must be assigned before the dialog is
     * dismissed.
     */
    private lateinit var graphType: NbcChartView.GraphType
    private val binding by viewBinding(FragmentGraphTypeSelectorBinding::bind)
    private var dismissListener: GraphTypeDismissListener? = null

    interface GraphTypeDismissListener {
        fun onGraphTypeDismissed(graphType: NbcChartView.GraphType)
    }

    interface GraphTypeChangeListener {
        fun onGraphTypeChanged(graphType: NbcChartView.GraphType)
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setDismissListener(listener: GraphTypeDismissListener): GraphTypeSelectorFragment {
        this.dismissListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.onGraphTypeDismissed(graphType = graphType)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if the argument is absent; newInstance always puts it there.
        graphType = (requireArguments().get(ARGS_GRAPH_TYPE) as NbcChartView.GraphType?)!!

        binding.graphTypeSelection.setGraphTypeClickListener(object : GraphTypeChangeListener {
            override fun onGraphTypeChanged(graphType: NbcChartView.GraphType) {
                // The type must be stored before dismiss() so onDismiss reports the new choice.
                setSelectedGraphType(graphType)
                dismiss()
            }
        })

        binding.graphTypeSelection.setGraphType(graphType = graphType)

        binding.root.setOnClickListener {
            dismiss()
        }

        binding.backdrop?.setOnClickListener {
            dismiss()
        }

        binding.toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun setSelectedGraphType(graphType: NbcChartView.GraphType) {
        this.graphType = graphType
    }

    companion object {
        private const val ARGS_GRAPH_TYPE = "args_graph_type"
        fun newInstance(graphType: NbcChartView.GraphType) = GraphTypeSelectorFragment().apply {
            arguments = bundleOf(ARGS_GRAPH_TYPE to graphType)
        }
    }
}
