/*
 * Shows an hourly forecast as a horizontally scrolling combined bar-and-line chart, plus a summary
 * panel for the highlighted hour. bindForecast stores the forecast list and calls renderChart,
 * which resets the chart, builds data for the current graph type through createChartData and the
 * create*Data helpers, sets up the axes, starts an icon load when the temperature line draws
 * icons, and highlights hour 0. Scrolling reaches ChartGestureHandler.onChartTranslate, which
 * turns the lowest visible x into an hour index and passes it to highlightHour. highlightHour
 * highlights that hour in every data set, reports the swipe direction to analytics and updates the
 * summary view model. The graph type is shared state: currentGraphType replaces it with the stored
 * preference whenever one is set, and icon downloads run on an IO coroutine that is cancelled when
 * a new load starts or the view detaches.
 */
package com.cylara.news.weather.forecast.hourly

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.SwipeDirection
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.WeatherClickType
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.localizeNumber
import com.cylara.news.home.databinding.WeatherHourlyBinding
import com.cylara.news.network.model.Forecast
import com.cylara.news.weather.WeatherViewModel
import com.nbcuni.telemundostation.telemundo39.R

import java.net.HttpURLConnection
import java.net.URL

import javax.inject.Inject

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

class NbcChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NbcChartViewBase(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the chart and legend children exist before the init
     * block below runs. Kotlin runs property initializers and init blocks in declaration order.
     */
    private val binding: WeatherHourlyBinding =
        WeatherHourlyBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Injected and lateinit, so it must be assigned before the more-conditions button is clicked
     * or a highlight replaces an earlier one. Both paths send analytics events.
     */
    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * Holds the running icon download so that loadWeatherIcons and onDetachedFromWindow can cancel
     * it.
     */
    private var loadIconJob: Job? = null
    /**
     * Receives the current graph type when the selector is clicked. While null, selector clicks do
     * nothing.
     */
    private var graphTypeListener: GraphTypeSelectorListener? = null
    /**
     * Assigned in bindForecast. loadWeatherIcons resolves icon URLs through it, so bindForecast
     * must run before any icons are loaded.
     */
    private lateinit var viewModel: WeatherViewModel
    /**
     * Position i in this list is x value i in every data set, and highlightHour reads items back
     * with position.toInt(), so list order must match the chart's x order.
     */
    private var hourlyForecast: ArrayList<Forecast> = arrayListOf()

    /**
     * Fallback used when no graph type name is stored in preferences. renderChart overwrites it on
     * each render.
     */
    private var graphType = GraphType.TEMP_PRECIP

    interface HourlyItemSelectedListener

    interface GraphTypeSelectorListener {
        fun onGraphTypeSelected(graphType: GraphType)
    }

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    /**
     * Downloaded icons are scaled to a square of this many pixels before they are cached.
     */
    private val iconSize = 18.dpToPx()
    /**
     * Bar width in x-axis units. Entries sit one unit apart, so 0.45 leaves a gap of 0.55 between
     * neighbouring bars.
     */
    private val barWidth = 0.45f
    private val lineWidth = 2f
    /**
     * Number of x units added after the last data point, so the final hour can scroll to the left
     * edge. onChartTranslate subtracts the same amount to recover the last hour index, and the
     * visible window is this value plus 0.5.
     */
    private val xRangeOffset = 4

    /* key: icon url
     value: icon image */
    private val iconCache = mutableMapOf<String, Drawable>()
    /**
     * Read once, when the view is constructed. It chooses the Celsius or the other temperature and
     * feels-like strings in every later render.
     */
    private var useCelsius: Boolean = preferenceStorage.useMetricUnits()

    /**
     * Turns the chart into a scroll-only strip: grid lines, y-axis labels, legend and description
     * are hidden, and tap highlighting and zoom are off. Highlighting therefore comes only from
     * highlightHour.
     */
    init {
        binding.chart.apply {
            setHardwareAccelerationEnabled(false)
            setDrawGridBackground(false)
            /* disable unused axis */
            axisLeft.setDrawGridLines(false)
            axisLeft.setDrawAxisLine(false)
            axisLeft.setDrawLabels(false)
            axisRight.setDrawGridLines(false)
            axisRight.setDrawAxisLine(false)
            axisRight.setDrawLabels(false)
            xAxis.setDrawGridLines(false)
            xAxis.setDrawAxisLine(false)

            // Zoom is off as well, because onChartTranslate assumes a fixed visible range and a
            // scale change would move lowestVisibleX.
            setHighlightPerTapEnabled(false)
            setDoubleTapToZoomEnabled(false)
            setScaleEnabled(false)
            setPinchZoom(false)

            /* Remove unused views */
            description.setEnabled(false)
            legend.setEnabled(false)
        }

        // A click only reports the current type to the listener. Choosing the next type and
        // calling setGraphType is left to the listener.
        binding.graphTypeSelector.setOnClickListener { onGraphTypeClicked(it) }
        binding.moreConditionsButton.setOnClickListener { onMoreConditionsClick(context, it) }
    }

    private fun onGraphTypeClicked(view: View) {
        graphTypeListener?.onGraphTypeSelected(currentGraphType)
    }

    /**
     * After the first assignment, isVisible reports the new state. When the panel has just been
     * shown, the button reads "see less" and the event sent is MORE_CONDITIONS; when it has just
     * been hidden, the button reads "more conditions" and SEE_LESS is sent.
     */
    private fun onMoreConditionsClick(context: Context, view: View) {
        binding.moreConditionViews.visibility =
            if (binding.moreConditionViews.isVisible) View.GONE else View.VISIBLE
        binding.moreConditionsButton.text = context.getString(
            if (binding.moreConditionViews.isVisible) R.string.see_less else R.string.more_conditions
        )
        val type = if (binding.moreConditionViews.isVisible) WeatherClickType.MORE_CONDITIONS else WeatherClickType.SEE_LESS
        analyticsManager.trackAction(
            ActionModule.WEATHER_CLICK,
            type.toString()
        )
    }

    /**
     * The getter has a side effect: a non-empty stored name overwrites graphType.
     * GraphType.valueOf accepts only constant names such as "WIND", not the toString codes such as
     * "W", and throws IllegalArgumentException for any other string.
     */
    private val currentGraphType: GraphType
        get() {
            val graphTypeName = preferenceStorage.hourlyGraphType
            if (graphTypeName?.isNotEmpty() == true) {
                graphType = GraphType.valueOf(graphTypeName)
            }
            return graphType
        }

    /**
     * Only translation, meaning horizontal scrolling, is handled. Every other gesture callback is
     * deliberately empty.
     */
    inner class ChartGestureHandler : com.github.mikephil.charting.listener.OnChartGestureListener {
        /**
         * Starts at -1, which no computed index can equal, so the first translate always
         * highlights. It then records the last index so the same hour is not highlighted and
         * tracked again on every scroll event.
         */
        private var lastSelectedX = -1f
        override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {

        }

        override fun onChartFling(
            me1: MotionEvent,
            me2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ) {
        }

        override fun onChartLongPressed(me: MotionEvent) {
        }

        override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
            // With 24 hours (x 0 to 23) the axis ends at 23 + 4, so this gives 23, which undoes the
            // offset added in renderChart.
            val maxHourIndex = binding.chart.xAxis.axisMaximum - xRangeOffset
            val currentXValue = binding.chart.lowestVisibleX
            // The value is capped at maxHourIndex - 0.5 before rounding, so the end of the scroll
            // still selects the last hour. With 24 hours, a lowest visible x of 22.9 becomes 22.5,
            // rounds to 23, and min(23, 23) keeps 23.
            val nearestHighlightXIndex =
                min(roundToHighlightX(min(currentXValue, maxHourIndex - 0.5F)), maxHourIndex)

            // NaN never equals itself, so while scrolling in a gap both values are NaN and this
            // test alone would pass every time. The inner check stops the highlight from being
            // cleared again on each event.
            if (nearestHighlightXIndex != lastSelectedX) {
                if (!(nearestHighlightXIndex.isNaN() && lastSelectedX.isNaN())) {
                    lastSelectedX = nearestHighlightXIndex
                    highlightHour(nearestHighlightXIndex)
                }
            }
        }

        override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        }

        override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
        }

        override fun onChartDoubleTapped(me: MotionEvent) {
        }

        override fun onChartSingleTapped(me: MotionEvent) {
        }

        /**
         * Maps the lowest visible x value to the hour to highlight: a fractional part
         * between 0.15 and 0.85 selects the next hour, other fractions give NaN (no highlight).
         * @param value
         */
        fun roundToHighlightX(value: Float): Float {
            val wholePart = value.toInt().toFloat()
            val fraction = value - wholePart
            // toInt truncates toward zero, so negative inputs give negative fractions, which the
            // first branch handles. With the axis starting at -0.5, a value of -0.5 gives 0 (first
            // hour), -0.1 gives NaN, 3.4 gives 4 and 3.9 gives NaN.
            return when {
                fraction <= -0.15F -> 0f
                fraction in 0.15F..0.85F -> wholePart + 1
                else -> Float.NaN
            }
        }

    }

    /**
     * Runs a blocking network request, so it is only called from the IO coroutine in
     * loadWeatherIcons. Only successful results are cached by URL. A failed connection, or a
     * stream that does not decode to a bitmap, ends in the catch and returns null, so the same URL
     * is fetched again next time.
     */
    fun downloadIcon(url: String): Drawable? {
        return if (iconCache.containsKey(url)) {
            Timber.d("Fetching image from cache")
            iconCache[url]
        } else {
            Timber.d("Fetching image from Network")
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connect()
                val bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false)
                val drawable = BitmapDrawable(resources, scaledBitmap)
                iconCache[url] = drawable
                drawable
            } catch (e: Exception) {
                Timber.d(e, "Error downloading drawable from %s", url)
                null
            }
        }
    }

    /**
     * Truncates before localizing, so 72.9 shows as "72" and -3.7 as "-3".
     */
    internal class LocalizedFeelsLikeFormatter : ValueFormatter() {
        override fun getFormattedValue(chartValue: Float): String {
            return chartValue.toInt().toString().localizeNumber()
        }
    }

    /**
     * Each entry's x is its list index. A missing or unparseable feels-like string is plotted as 0
     * rather than being left out, so the set always has one entry per forecast item.
     */
    fun createFeelsLikeDataSet(forecasts: List<Forecast>): LineDataSet {
        val entries = forecasts.mapIndexed { index, forecastHour ->
            val valueString = if (useCelsius) forecastHour.feelsLikeCelsius else forecastHour.feelsLike
            Entry(
                index.toFloat(),
                valueString?.toFloatOrNull() ?: 0f
            )
        }

        return LineDataSet(entries, "FeelsLike+").apply {
            setLineWidth(this@NbcChartView.lineWidth)
            setColor(context.getColor(R.color.feels_like_unselected))
            setValueTextColor(context.getColor(R.color.blue50))
            setValueTypeface(ResourcesCompat.getFont(context, R.font.arthouse_owned_regular_bold))
            setValueTextSize(12f)
            setValueFormatter(LocalizedFeelsLikeFormatter())
            setDrawIcons(false)
            setDrawCircles(false)
            // Every data set is placed on the left axis, so bars and lines share one y scale
            // within a graph type.
            setAxisDependency(YAxis.AxisDependency.LEFT)
        }
    }

    /**
     * Truncates and appends a percent sign, so 54.6 shows as "54%".
     */
    internal class PercentValueFormatter : ValueFormatter() {
        override fun getFormattedValue(chartValue: Float): String = "${chartValue.toInt()}%"
    }

    /**
     * Same index-to-x mapping as the line sets, with a missing or unparseable humidity plotted as
     * 0.
     */
    fun createHumidityData(forecasts: List<Forecast>): BarData {
        val entries = forecasts.mapIndexed { index, forecastHour ->
            BarEntry(
                index.toFloat(), forecastHour.humidity?.toFloatOrNull() ?: 0f

            )
        }

        val dataSet = BarDataSet(entries, "Humidity+").apply {
            setColor(context.getColor(R.color.rh_unselected))
            setHighLightColor(context.getColor(R.color.rh_selected))
            setValueTextColor(context.getColor(R.color.labelColorPrimary))
            setValueTextSize(12f)

            setValueTypeface(ResourcesCompat.getFont(context, R.font.arthouse_owned_medium))
            setValueFormatter(PercentValueFormatter())
            setAxisDependency(YAxis.AxisDependency.LEFT)
        }
        // The width is set on BarData, so it applies to every bar in the set.
        return BarData(dataSet).apply {
            setBarWidth(this@NbcChartView.barWidth)
        }
    }

    internal class PrecipValueFormatter : ValueFormatter() {
        override fun getFormattedValue(chartValue: Float): String = "${chartValue.toInt()}"
    }

    /**
     * Precipitation chance per hour, with a missing or unparseable value plotted as 0 so that x
     * stays equal to the list index.
     */
    fun createPrecipData(forecasts: List<Forecast>): BarData {
        val entries = forecasts.mapIndexed { index, forecastHour ->
            BarEntry(
                index.toFloat(), forecastHour.precipChance?.toFloatOrNull() ?: 0f
            )
        }

        val dataSet = BarDataSet(entries, "Percip+").apply {
            setColor(context.getColor(R.color.precipitation_unselected))
            setHighLightColor(context.getColor(R.color.precipitation_selected))
            setValueTextColor(context.getColor(R.color.labelColorFour))
            setValueTextSize(14f)
            setValueTypeface(ResourcesCompat.getFont(context, R.font.arthouse_owned_medium))
            setValueFormatter(PrecipValueFormatter())
            setAxisDependency(YAxis.AxisDependency.LEFT)

        }
        return BarData(dataSet).apply {
            setBarWidth(this@NbcChartView.barWidth)
        }
    }

    internal class LocalizedTempFormatter : ValueFormatter() {
        override fun getFormattedValue(chartValue: Float): String {
            return chartValue.toInt().toString().localizeNumber()
        }
    }

    /**
     * Icons are drawn only for TEMP_PRECIP. renderChart starts loading icons only when it finds a
     * line set labelled "Temp" with icons enabled, so the label below and that check must stay in
     * step.
     */
    fun createTempDataSet(graphType: GraphType, forecasts: List<Forecast>): LineDataSet {
        val entries = forecasts.mapIndexed { index, forecastHour ->
            val valueString = if (useCelsius) forecastHour.temperatureCelsius else forecastHour.temperature
            Entry(
                index.toFloat(),
                valueString?.toFloatOrNull() ?: 0f
            )
        }

        return LineDataSet(entries, "Temp").apply {
            setLineWidth(this@NbcChartView.lineWidth)
            setColor(context.getColor(R.color.temp_unselected))
            setValueTextColor(context.getColor(R.color.labelColorFour))
            setValueTypeface(ResourcesCompat.getFont(context, R.font.arthouse_owned_regular_bold))
            setValueTextSize(12f)
            setValueFormatter(LocalizedTempFormatter())
            setDrawIcons(graphType == GraphType.TEMP_PRECIP)
            setDrawCircles(false)
            setAxisDependency(YAxis.AxisDependency.LEFT)
            // Shifts each icon 35 units upward (negative y) so it sits above the line point
            // instead of on top of it.
            setIconsOffset(com.github.mikephil.charting.utils.MPPointF(0F, -35F))

        }
    }

    internal class WindValueFormatter : ValueFormatter() {
        override fun getFormattedValue(chartValue: Float): String = "${chartValue.toInt()}"
    }

    /**
     * The only set that stores the Forecast object as each entry's data. The icon argument is
     * null.
     */
    fun createWindData(forecasts: List<Forecast>): BarData {
        val entries = forecasts.mapIndexed { index, forecastHour ->
            BarEntry(
                index.toFloat(),
                forecastHour.windSpeed?.toFloatOrNull() ?: 0f,
                null,
                forecastHour
            )
        }

        val dataSet = BarDataSet(entries, "Wind+").apply {
            setColor(context.getColor(R.color.wind_unselected))
            setHighLightColor(context.getColor(R.color.wind_selected))
            setValueTextColor(context.getColor(R.color.labelColorFour))
            setValueTextSize(12f)
            setValueTypeface(ResourcesCompat.getFont(context, R.font.arthouse_owned_medium))
            setValueFormatter(WindValueFormatter())
            setAxisDependency(YAxis.AxisDependency.LEFT)
        }
        return BarData(dataSet).apply {
            setBarWidth(this@NbcChartView.barWidth)
        }
    }

    /**
     * Builds the layers for each type: temperature line plus precipitation bars, feels-like and
     * temperature lines, temperature line plus humidity bars, or wind bars only. With WIND there
     * is no line data, so no icons are loaded.
     */
    fun createChartData(graphType: GraphType): CombinedData {
        val data = CombinedData()
        when (graphType) {
            GraphType.TEMP_PRECIP -> {
                val tempData = createTempDataSet(graphType, hourlyForecast)
                data.setData(LineData(tempData))
                data.setData(createPrecipData(hourlyForecast))
            }

            GraphType.TEMP_FEELS_LIKE -> {
                val feelsLikeData = createFeelsLikeDataSet(hourlyForecast)
                val tempData = createTempDataSet(graphType, hourlyForecast)
                // Feels-like comes first, so it is data set index 0 and temperature is index 1
                // within this LineData.
                data.setData(LineData(feelsLikeData, tempData))
            }

            GraphType.TEMP_HUMIDITY -> {
                data.setData(LineData(createTempDataSet(graphType, hourlyForecast)))
                data.setData(createHumidityData(hourlyForecast))
            }

            GraphType.WIND -> {
                data.setData(createWindData(hourlyForecast))
            }
        }
        return data
    }

    /**
     * The argument is stored but then passed through currentGraphType, so any stored preference
     * name takes its place in the render.
     */
    fun setGraphType(graphType: GraphType) {
        this.graphType = graphType
        renderChart(currentGraphType)
    }

    fun setGraphTypeSelectorListener(listener: GraphTypeSelectorListener) {
        this.graphTypeListener = listener
    }

    fun setHourlyItemSelectedListener(listener: HourlyItemSelectedListener) {

    }

    /**
     * The list must hold at least one item, because element 0 seeds the summary view model. The
     * list is kept by reference, and createChartData, the x-axis formatter and highlightHour all
     * read it.
     */
    fun bindForecast(viewModel: WeatherViewModel, hourlyForecast: ArrayList<Forecast>) {
        this.viewModel = viewModel
        this.hourlyForecast = hourlyForecast
        binding.hourlyForecastViewModel =
            HourlyForecastViewModel(
                context,
                hourlyForecast[0]
            )
        renderChart(currentGraphType)
    }

    /**
     * For each hour and each line set, looks up the icon URL and sets the downloaded drawable on
     * the entry at the same index, which assumes one entry per forecast item. Each icon posts its
     * own redraw on the main thread; a null result leaves that entry without an icon.
     */
    fun loadWeatherIcons(hourlyForecast: List<Forecast>) {
        // A load still running for the previous chart stops first.
        loadIconJob?.cancel()
        // The scope is created here rather than tied to the view, so the stored job is the only
        // way to stop the work. The Main launch inside it is a child of this job and is cancelled
        // with it.
        loadIconJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            hourlyForecast.forEachIndexed { index, forecastHour ->
                binding.chart.lineData?.dataSets?.forEach { dataSet ->
                    viewModel.getWeatherIconUrl(forecastHour)?.let { iconUrl ->
                        val entry = dataSet.getEntryForIndex(index)

                        downloadIcon(iconUrl).also {
                            entry.icon = it
                            launch(Dispatchers.Main) {
                                binding.chart.invalidate()
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Stops icon downloads and pending redraws once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        loadIconJob?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Order matters: clear and fitScreen reset the previous data and viewport, the renderer is set
     * before data is attached, the axis maximum is read from the new data, and highlightHour runs
     * last because it needs chart.data and the summary view model already in place.
     */
    fun renderChart(graphType: GraphType) {
        this.graphType = graphType
        updateLegends(graphType)

        binding.chart.apply {
            this.clear()
            fitScreen()

            // Bars are drawn first, so lines and their icons are painted on top.
            drawOrder = arrayOf(
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE
            )
            renderer = HourlyCombinedChartRenderer(
                this,
                animator,
                viewPortHandler
            )
            val leftAxis = getAxis(YAxis.AxisDependency.LEFT)
            val rightAxis = getAxis(YAxis.AxisDependency.RIGHT)
            // TEMP_PRECIP, the one type that draws icons above the temperature line, gets 30
            // percent headroom above the highest value; the other types get 20.
            if (graphType == GraphType.TEMP_PRECIP) {
                leftAxis.setSpaceTop(30f)
                rightAxis.setSpaceTop(30f)
            } else {
                leftAxis.setSpaceTop(20f)
                rightAxis.setSpaceTop(20f)
            }

            val data = createChartData(graphType)
            setData(data)
            setExtraTopOffset(24f)
            setExtraBottomOffset(60f)

            xAxis.apply {
                setPosition(XAxis.XAxisPosition.TOP)
                // A granularity of 1 gives at most one label per whole x value, that is, one per
                // hour.
                setGranularity(1f)
                // left point when 0 is highlighted
                setAxisMinimum(-0.5f)
                // right point when last data point is highlighted
                setAxisMaximum(data.xMax + xRangeOffset)
                // The formatter receives the same forecast list, so label positions and data share
                // one index mapping.
                setValueFormatter(
                    HourlyXAxisFormatter(
                        context,
                        hourlyForecast
                    )
                )

                setTextSize(12f)
                setTextColor(context.getColor(R.color.labelColorFour))
                setTypeface(ResourcesCompat.getFont(context, R.font.arthouse_owned_regular_bold))
            }

            setXAxisRenderer(
                CustomXAxisRender(
                    this,
                    viewPortHandler,
                    xAxis,
                    this.getTransformer(YAxis.AxisDependency.LEFT)
                )
            )

            /* set initially visible value max */
            setVisibleXRangeMaximum(xRangeOffset + 0.5f)

            /* invalidate (i.e. redraw) the chart */

            invalidate()

            // Only a line set labelled "Temp" with icons enabled triggers a load, which means only
            // in TEMP_PRECIP. With WIND, lineData is null and this step is skipped.
            lineData?.dataSets?.forEach { dataSet ->
                if (dataSet.isDrawIconsEnabled && dataSet.label == "Temp") {
                    loadWeatherIcons(hourlyForecast)
                }
            }

            // A new handler on each render resets lastSelectedX to -1 for the new data.
            onChartGestureListener = ChartGestureHandler()
            highlightHour(0F)
        }
    }

    /**
     * NaN clears all highlights and leaves the summary unchanged. Otherwise, entries at this x are
     * collected from every ChartData in the combined data, with each Highlight carrying the data
     * set's index within its own ChartData.
     */
    fun highlightHour(position: Float) {
        if (position.isNaN()) {
            binding.chart.highlightValues(emptyArray())
            return
        } else {
            val highlights = mutableListOf<com.github.mikephil.charting.highlight.Highlight>()

            binding.chart.data!!.allData.forEach { chartData ->
                chartData.dataSets.forEachIndexed { index, dataSet ->
                    dataSet.getEntriesForXValue(position).forEach { entry ->
                        highlights.add(com.github.mikephil.charting.highlight.Highlight(entry.x, entry.y, index))
                    }
                }
            }

            // Compares the first previous highlight with the first new one. A move to a lower x is
            // tracked as SWIPE_RIGHT; any other move, including an equal x, is tracked as
            // SWIPE_LEFT.
            val lastHighlights = binding.chart.highlighted
            if (!lastHighlights.isNullOrEmpty()) {
                // Swipe direction from the previous highlight to the new one
                val lastHighlightX = lastHighlights[0].x
                val presentHighlightX = highlights[0].x
                val direction = if (lastHighlightX > presentHighlightX) {
                    SwipeDirection.SWIPE_RIGHT
                } else {
                    SwipeDirection.SWIPE_LEFT
                }
                analyticsManager.trackSwipe(
                    ActionModule.HOURLY_FORECAST_SWIPE,
                    direction,
                    Template.WEATHER_LANDING,
                    "weather")

            }

            binding.chart.highlightValues(highlights.toTypedArray())
            // Converting x to a list index relies on the rule that x values are list indices; for
            // example, a position of 3.0 selects the fourth forecast hour.
            val hourlyForecastItem=hourlyForecast[position.toInt()]


            // The summary view model is created in bindForecast, so this line needs bindForecast
            // to have run first.
            binding.hourlyForecastViewModel!!.updateForecast(
                hourlyForecastItem)
        }
    }

    /**
     * The chartType values follow the data: 0 on legends for line series (temperature, feels-like)
     * and 1 on legends for bar series (precipitation, humidity, wind). In WIND only the primary
     * legend's text is blanked, so its chartType and colours keep their values from the previous
     * type.
     */
    fun updateLegends(graphType: GraphType) {
        when (graphType) {
            GraphType.TEMP_PRECIP -> {
                binding.primaryLegend.apply {
                    text = context.getString(R.string.temp)
                    chartType = 0
                    normalColor = resources.getColor(R.color.temp_unselected, null)
                    selectedColor = resources.getColor(R.color.temp_selected, null)
                }

                binding.secondaryLegend.apply {
                    text = context.getString(R.string.precip)
                    chartType = 1
                    normalColor =
                        resources.getColor(R.color.precipitation_unselected, null)
                    selectedColor =
                        resources.getColor(R.color.precipitation_selected, null)
                }
            }

            GraphType.TEMP_FEELS_LIKE -> {
                binding.primaryLegend.apply {
                    text = context.getString(R.string.temp)
                    chartType = 0
                    normalColor = resources.getColor(R.color.temp_unselected, null)
                    selectedColor = resources.getColor(R.color.temp_selected, null)
                }

                binding.secondaryLegend.apply {
                    text = context.getString(R.string.feels_like)
                    chartType = 0
                    normalColor = resources.getColor(R.color.feels_like_unselected, null)
                    selectedColor = resources.getColor(R.color.feels_like_selected, null)
                }
            }

            GraphType.TEMP_HUMIDITY -> {
                binding.primaryLegend.apply {
                    text = context.getString(R.string.temp)
                    chartType = 0
                    normalColor = resources.getColor(R.color.temp_unselected, null)
                    selectedColor = resources.getColor(R.color.temp_selected, null)
                }

                binding.secondaryLegend.apply {
                    text = context.getString(R.string.rh)
                    chartType = 1
                    normalColor = resources.getColor(R.color.rh_unselected, null)
                    selectedColor = resources.getColor(R.color.rh_selected, null)
                }
            }

            GraphType.WIND -> {
                binding.primaryLegend.apply {
                    text = ""
                }
                binding.secondaryLegend.apply {
                    text = context.getString(R.string.wind_speed)
                    chartType = 1
                    normalColor = resources.getColor(R.color.wind_unselected, null)
                    selectedColor = resources.getColor(R.color.wind_selected, null)
                }
            }
        }
    }

    /**
     * toString gives the short code, for example WIND gives "W", while the stored preference read
     * by currentGraphType must hold the constant name.
     */
    enum class GraphType(private val value: String) {
        TEMP_PRECIP("T_P"),
        TEMP_FEELS_LIKE("T_F"),
        TEMP_HUMIDITY("T_H"),
        WIND("W");

        override fun toString() = value
    }
}
