/*
 * A header with two tabs, weather alerts and school closing alerts, each labelled with its count
 * and shown only when that count is nonzero. Setting either count runs refreshCounts, which
 * rebuilds the labels, visibilities and constraints and then redraws the tab state without
 * notifying. A click goes through setSelectedItem, which accepts a tab only if it has alerts, and
 * updateTabState(true) then styles the tabs and tells selectionListener about the new state. While
 * showBackButton is set, the toolbar's navigation button clears the selection.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylara.news.home.databinding.WeatherAlertsTabBinding
import com.nbcuni.telemundostation.telemundo39.R

@StabilityInferred(parameters = 0)
class WeatherAlertsTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Attached to this view, and initialized before the properties below because their setters use
     * it during init.
     */
    private val binding = WeatherAlertsTabBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds one of the companion constants.
     */
    private var selectedItem = NONE_SELECTED
    /**
     * This setter only wires the navigation click; the close icon itself is set in updateTabState
     * when a tab is selected.
     */
    var showBackButton = false
        set(value) {
            field = value

            if (value) {
                with(binding) {
                    toolbar.setNavigationOnClickListener { clearSelection() }
                }
            } else {
                with(binding) {
                    toolbar.setNavigationOnClickListener(null)
                }
            }
        }

    /**
     * Assigning a count, including from the XML attributes in init, reruns refreshCounts; the
     * initial 0 does not go through the setter.
     */
    var weatherAlertsCount = 0
        set(value) {
            field = value

            refreshCounts()
        }

    var schoolClosingAlertsCount = 0
        set(value) {
            field = value

            refreshCounts()
        }

    /**
     * This is null by default, so state changes made before it is assigned notify nobody.
     */
    var selectionListener: SelectionListener? = null

    init {
        with(
            context.obtainStyledAttributes(
                attrs,
                R.styleable.WeatherAlertsTabLayout,
                0,
                0
            )
        ) {

            // A missing brand URL becomes "".
            setBrandImageUrl(getString(R.styleable.WeatherAlertsTabLayout_brandImageUrl).orEmpty())
            showBackButton = getBoolean(
                R.styleable.WeatherAlertsTabLayout_showBackButton,
                false
            )

            weatherAlertsCount = getInt(R.styleable.WeatherAlertsTabLayout_weatherAlertsCount, 0)
            schoolClosingAlertsCount = getInt(
                R.styleable.WeatherAlertsTabLayout_schoolClosingAlertsCount,
                0
            )
            recycle()
        }
        binding.weatherAlerts.setOnClickListener(this)
        binding.schoolClosingAlerts.setOnClickListener(this)
    }

    private fun setSelectedItem(item: Int) {
        // Clicking the tab that is already selected does nothing and sends no callback.
        if (selectedItem == item) return

        // A request is honoured only for a tab with a nonzero count. For example, selecting
        // weather alerts while weatherAlertsCount is 0 yields NONE_SELECTED, and updateTabState
        // then sends onSelectionCleared.
        selectedItem = if (item == SELECTED_WEATHER_ALERTS && hasWeatherAlerts()) {
            SELECTED_WEATHER_ALERTS
        } else if (item == SELECTED_SCHOOL_CLOSING_ALERTS && hasSchoolClosingAlerts()) {
            SELECTED_SCHOOL_CLOSING_ALERTS
        } else {
            NONE_SELECTED
        }

        updateTabState(true)
    }

    /**
     * Unlike setSelectedItem, this has no early return, so it sends onSelectionCleared even when
     * nothing was selected.
     */
    fun clearSelection() {
        selectedItem = NONE_SELECTED

        updateTabState(true)
    }

    /**
     * Formats the string resource with the count, then colours as many leading characters as the
     * count has digits with accentColor601 and the rest with labelColorPrimary. With a count of
     * 12, endCount is 2, so characters 0 and 1 get the accent colour; the resource must therefore
     * begin with the number.
     */
    fun buildAlertsLabel(stringResId: Int, alertsCount: Int): SpannableString {
        val string = context.getString(stringResId, alertsCount)
        val endCount = alertsCount.toString().length
        val spannable = SpannableString(string)
        spannable.setSpan(
            ForegroundColorSpan(context.getColor(R.color.accentColor601)),
            0,
            endCount,
            0
        )
        spannable.setSpan(
            ForegroundColorSpan(context.getColor(R.color.labelColorPrimary)),
            endCount,
            string.length,
            0
        )
        return spannable
    }

    /**
     * Any nonzero count, negative included, counts as having alerts.
     */
    fun hasSchoolClosingAlerts() = schoolClosingAlertsCount != 0

    fun hasWeatherAlerts() = weatherAlertsCount != 0

    /**
     * setSelectedItem and clearSelection pass true, while refreshCounts uses the default false, so
     * count updates fire no callbacks.
     */
    fun updateTabState(notify: Boolean = false) {
        when (selectedItem) {
            SELECTED_WEATHER_ALERTS -> {
                binding.weatherAlerts.setBackgroundResource(R.drawable.tab_indicator)
                binding.schoolClosingAlerts.setBackgroundResource(0)

                binding.verticalDivider.visibility = View.GONE
                binding.horizontalDivider.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the background's space in the layout while a
                // tab is selected.
                binding.alertsBackground.visibility = View.INVISIBLE

                if (showBackButton) {
                    binding.toolbar.setNavigationIcon(R.drawable.ic_close)
                }

                if (notify) {
                    selectionListener?.onWeatherAlertsSelected()
                }
            }

            SELECTED_SCHOOL_CLOSING_ALERTS -> {
                binding.schoolClosingAlerts.setBackgroundResource(R.drawable.tab_indicator)
                binding.weatherAlerts.setBackgroundResource(0)

                binding.verticalDivider.visibility = View.GONE
                binding.horizontalDivider.visibility = View.VISIBLE
                binding.alertsBackground.visibility = View.INVISIBLE

                if (showBackButton) {
                    binding.toolbar.setNavigationIcon(R.drawable.ic_close)
                }

                if (notify) {
                    selectionListener?.onSchoolClosingSelected()
                }
            }

            else -> {
                binding.weatherAlerts.setBackgroundResource(0)
                binding.schoolClosingAlerts.setBackgroundResource(0)

                // The divider between the tabs appears only when both have alerts, and the
                // background appears when either does.
                binding.verticalDivider.visibility =
                    if (hasWeatherAlerts() && hasSchoolClosingAlerts()) View.VISIBLE else View.GONE
                binding.horizontalDivider.visibility = View.GONE
                binding.alertsBackground.visibility =
                    if (hasWeatherAlerts() || hasSchoolClosingAlerts()) View.VISIBLE else View.GONE
                // Clearing the selection removes the close icon even when showBackButton is set.
                binding.toolbar.navigationIcon = null

                if (notify) {
                    selectionListener?.onSelectionCleared()
                }
            }
        }
    }

    fun refreshCounts() {
        binding.alertsBackground.visibility =
            if (hasWeatherAlerts() || hasSchoolClosingAlerts()) View.VISIBLE else View.GONE
        binding.weatherAlerts.setText(
            buildAlertsLabel(
                R.string.weather_alerts,
                weatherAlertsCount
            ), TextView.BufferType.SPANNABLE
        )
        binding.schoolClosingAlerts.setText(
            buildAlertsLabel(
                R.string.school_closing_alerts,
                schoolClosingAlertsCount
            ), TextView.BufferType.SPANNABLE
        )
        binding.weatherAlerts.visibility = if (hasWeatherAlerts()) View.VISIBLE else View.GONE
        binding.schoolClosingAlerts.visibility = if (hasSchoolClosingAlerts()) View.VISIBLE else View.GONE
        binding.verticalDivider.visibility =
            if (hasWeatherAlerts() && hasSchoolClosingAlerts()) View.VISIBLE else View.GONE

        // When both tabs are present, weather alerts ends at the vertical divider and school
        // closing starts at it. When only one is present, that tab's free edge is tied to the
        // alerts background instead. Each branch unsets the opposing constraint so that only one
        // end or start anchor stays active.
        if (hasWeatherAlerts() && hasSchoolClosingAlerts()) {
            (binding.weatherAlerts.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToStart = R.id.vertical_divider
                endToEnd = ConstraintLayout.LayoutParams.UNSET
            }.let {
                binding.weatherAlerts.layoutParams = it
            }

            (binding.schoolClosingAlerts.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToEnd = R.id.vertical_divider
                startToStart = ConstraintLayout.LayoutParams.UNSET
            }.let {
                binding.schoolClosingAlerts.layoutParams = it
            }
        } else if (hasWeatherAlerts()) {
            (binding.weatherAlerts.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToEnd = R.id.alerts_background
                endToStart = ConstraintLayout.LayoutParams.UNSET
            }.let {
                binding.weatherAlerts.layoutParams = it
            }
        } else if (hasSchoolClosingAlerts()) {
            (binding.schoolClosingAlerts.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = R.id.alerts_background
                startToEnd = ConstraintLayout.LayoutParams.UNSET
            }.let {
                binding.schoolClosingAlerts.layoutParams = it
            }
        }

        // Reapplies the styling for the current selection without notifying the listener.
        updateTabState()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Clicks from any other view id are ignored.
            R.id.schoolClosingAlerts -> setSelectedItem(SELECTED_SCHOOL_CLOSING_ALERTS)
            R.id.weatherAlerts -> setSelectedItem(SELECTED_WEATHER_ALERTS)
        }
    }

    fun setBrandImageUrl(url: String) {
        binding.toolbar.setBrandImageUrl(url)
    }

    /**
     * Gets exactly one callback per notifying updateTabState call, matching the resulting
     * selection.
     */
    interface SelectionListener {
        fun onWeatherAlertsSelected()
        fun onSchoolClosingSelected()
        fun onSelectionCleared()
    }

    companion object {
        /**
         * NONE_SELECTED is the starting value and the fallback whenever a requested tab has no
         * alerts.
         */
        private const val NONE_SELECTED = -1
        private const val SELECTED_WEATHER_ALERTS = 0
        private const val SELECTED_SCHOOL_CLOSING_ALERTS = 1
    }
}
