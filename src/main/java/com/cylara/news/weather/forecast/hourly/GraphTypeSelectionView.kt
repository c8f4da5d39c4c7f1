/*
 * Shows four graph type options and maps them to and from NbcChartView.GraphType values. At
 * construction it inflates the option layout, reads an optional optionHeight attribute and applies
 * it to every option. setGraphType checks the option for a given type, and once
 * setGraphTypeClickListener has been called, a click on any option is turned into a GraphType and
 * reported to graphTypeListener.
 */
package com.cylara.news.weather.forecast.hourly

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.cylara.news.home.databinding.GraphTypeSelectionBinding
import com.nbcuni.telemundostation.telemundo39.R

class GraphTypeSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var graphTypeListener: GraphTypeSelectorFragment.GraphTypeChangeListener? = null

    /**
     * Declared before the init block so it is already inflated, and attached to this view, when
     * setOptionHeight runs.
     */
    private val binding = GraphTypeSelectionBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val a =
            context.obtainStyledAttributes(
                attrs,
                com.cylara.news.home.R.styleable.GraphTypeSelectionView,
                0,
                0
            )

        // Falls back to the default selector height dimension when the attribute is not set.
        val optionHeight =
            a.getDimensionPixelSize(
                com.cylara.news.home.R.styleable.GraphTypeSelectionView_optionHeight,
                context.resources.getDimensionPixelSize(R.dimen.weather_chart_graph_type_selector_height_default)
            )
        setOptionHeight(optionHeight)

        // Recycled after reading; the TypedArray must not be used past this point.
        a.recycle()
    }

    /**
     * Reassigns each option's layout params instead of only mutating them, so setLayoutParams
     * requests a new layout.
     */
    private fun setOptionHeight(height: Int) {
        // Set the height of each option
        binding.tempPrecipitation.layoutParams =
            binding.tempPrecipitation.layoutParams.apply {
                this.height = height
            }
        binding.tempFeelsLike.layoutParams =
            binding.tempFeelsLike.layoutParams.apply {
                this.height = height
            }
        binding.tempHumidity.layoutParams =
            binding.tempHumidity.layoutParams.apply {
                this.height = height
            }
        binding.wind.layoutParams =
            binding.wind.layoutParams.apply {
                this.height = height
            }
    }

    fun setGraphType(graphType: NbcChartView.GraphType) {
        // Checks the option matching the type; any other GraphType leaves the current selection as
        // it is.
        when(graphType) {
            NbcChartView.GraphType.TEMP_FEELS_LIKE -> binding.tempFeelsLike.isChecked = true
            NbcChartView.GraphType.TEMP_HUMIDITY -> binding.tempHumidity.isChecked = true
            NbcChartView.GraphType.TEMP_PRECIP -> binding.tempPrecipitation.isChecked = true
            NbcChartView.GraphType.WIND -> binding.wind.isChecked = true
            else -> {

            }
        }
    }

    /**
     * Maps the clicked view's id back to a GraphType; an unknown id reports TEMP_PRECIP. Nothing
     * is reported while graphTypeListener is null.
     */
    private fun onOptionClicked(view: View) {
        when(view.id) {
            binding.tempPrecipitation.id -> {
                graphTypeListener?.onGraphTypeChanged(NbcChartView.GraphType.TEMP_PRECIP)
            }
            binding.tempFeelsLike.id -> {
                graphTypeListener?.onGraphTypeChanged(NbcChartView.GraphType.TEMP_FEELS_LIKE)
            }
            binding.tempHumidity.id -> {
                graphTypeListener?.onGraphTypeChanged(NbcChartView.GraphType.TEMP_HUMIDITY)
            }
            binding.wind.id -> {
                graphTypeListener?.onGraphTypeChanged(NbcChartView.GraphType.WIND)
            }
            else -> {
                graphTypeListener?.onGraphTypeChanged(NbcChartView.GraphType.TEMP_PRECIP)
            }
        }
    }

    private val clickListener = View.OnClickListener {
        onOptionClicked(it)
    }

    /**
     * Click listeners are attached only here, so option clicks report nothing until this is
     * called; a later call replaces the listener.
     */
    fun setGraphTypeClickListener(onGraphTypeChangeListener: GraphTypeSelectorFragment.GraphTypeChangeListener) {
        graphTypeListener = onGraphTypeChangeListener
        binding.wind.setOnClickListener(clickListener)
        binding.tempFeelsLike.setOnClickListener(clickListener)
        binding.tempHumidity.setOnClickListener(clickListener)
        binding.tempPrecipitation.setOnClickListener(clickListener)
    }
}
