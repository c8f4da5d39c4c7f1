/*
 * Tests NbcChartView against CombinedChart. The areas covered are the data sets and legends of
 * each graph type, the first-hour highlight and its detail texts, and drags that move the
 * highlight and log swipes. They also cover the ChartGestureHandler rounding rule, a stored graph
 * type taking precedence, the x-axis label colours, and the graph type picker. Before each test,
 * bind() plants a Timber tree that collects every message into logs and binds four hourly
 * forecasts (14:00 to 17:00), which are plotted at x 0 to 3. uproot() removes the tree afterwards.
 */
package com.cylara.news.weather.forecast.hourly

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cylara.news.NewsApplication
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.network.model.Forecast
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.hourly.NbcChartView.GraphType
import com.github.mikephil.charting.charts.CombinedChart
import com.nbcuni.telemundostation.telemundo39.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class NbcChartViewTest {
    private val app = RuntimeEnvironment.getApplication() as NewsApplication
    private val prefs = app.get(PreferenceStorage::class.java)
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var view: NbcChartView
    /**
     * This is a getter, so each use looks the chart up again in the current view.
     */
    private val chart get() = view.findViewById<CombinedChart>(R.id.chart)
    private val logs = mutableListOf<String>()

    /**
     * Each field is derived from the hour. For example, hour(14, 54) gives temperature "54",
     * temperatureCelsius "14", humidity "64", precipChance "140" and windSpeed "14".
     */
    private fun hour(h: Int, temp: Int) = Forecast(
        time = "2026-12-16T%02d:00".format(h), phrase = "Cloudy $h", temperature = "$temp",
        temperatureCelsius = "${temp - 40}", feelsLike = "${temp - 2}", feelsLikeCelsius = "1",
        humidity = "${50 + h}", precipChance = "${h * 10}", windSpeed = "$h"
    )

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * distinct() collapses highlights that share an x, so a highlighted hour reads as one value
     * whatever number of data sets is highlighted there.
     */
    private fun highlightedX() = chart.highlighted.map { it.x }.distinct()

    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs += message }
    }

    /**
     * Timber's planted trees are process-wide, so this test's tree is removed after each test.
     */
    @After
    fun uproot() = Timber.uproot(tree)

    @Before
    fun bind() {
        Timber.plant(tree)
        view = NbcChartView(activity)
        activity.setContentView(view)
        view.bindForecast(WeatherViewModel(app), arrayListOf(hour(14, 54), hour(15, 56), hour(16, 58), hour(17, 57)))
        idle()
    }

    /**
     * The chart's move handler shifts the left edge by -dX * visibleXRange / contentWidth. With a
     * finger move of -dx, the edge lands on toLowestX exactly when the visible x range is 4.5.
     */
    private fun drag(toLowestX: Float) {
        val dx = (toLowestX - chart.lowestVisibleX) * chart.viewPortHandler.contentWidth() / 4.5f
        val t = SystemClock.uptimeMillis()
        // All three events share one time. DOWN stores x 500 in the chart, so MOVE's dX is -dx:
        // the finger moves left and the range moves right.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 50f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500f - dx, 50f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500f - dx, 50f, 0))
    }

    @Test
    fun eachGraphTypeBuildsItsDataSetsAndLegends() {
        // Each list holds, in order, the line set labels, the bar set labels, the primary legend
        // and the secondary legend. WIND, for example, has no line set and an empty primary
        // legend.
        val expected = mapOf(
            GraphType.TEMP_PRECIP to listOf(listOf("Temp"), listOf("Percip+"), "Temp", "Precip"),
            GraphType.TEMP_FEELS_LIKE to listOf(listOf("FeelsLike+", "Temp"), listOf<String>(), "Temp", "Feels like"),
            GraphType.TEMP_HUMIDITY to listOf(listOf("Temp"), listOf("Humidity+"), "Temp", "Humidity"),
            GraphType.WIND to listOf(listOf<String>(), listOf("Wind+"), "", "Wind speed"),
        )
        for ((type, sets) in expected) {
            view.setGraphType(type)
            val data = chart.data!!
            // type.name is the assertion message, so a failure names the graph type.
            assertEquals(type.name, sets[0], data.lineData?.dataSets.orEmpty().map { it.label })
            assertEquals(type.name, sets[1], data.barData?.dataSets.orEmpty().map { it.label })
            assertEquals(sets[2], text(R.id.primary_legend))
            assertEquals(sets[3], text(R.id.secondary_legend))
        }
        view.setGraphType(GraphType.TEMP_PRECIP)
        assertEquals(listOf(54f, 56f, 58f, 57f), chart.lineData!!.dataSets[0].entries.map { it.y })
        // For TEMP_PRECIP the line is the temperature and the bars are precipChance, which is h *
        // 10: 140, 150, 160, 170.
        assertEquals(listOf(140f, 150f, 160f, 170f), chart.data!!.barData!!.dataSets[0].entries.map { it.y })
    }

    @Test
    fun renderHighlightsTheFirstHourAndShowsItsDetails() {
        // Binding highlights x 0, the 14:00 hour. Its wind reads "Wind 14 mph" because windSpeed
        // is "14".
        assertEquals(listOf(0f), highlightedX())
        assertEquals("2 PM", text(R.id.hourly_time))
        assertEquals("54°", text(R.id.hourly_temperature))
        assertEquals("Wind 14 mph", text(R.id.hourly_wind))
    }

    @Test
    fun dragToAnotherHourHighlightsItAndLogsOneSwipe() {
        // roundToHighlightX(1.5) gives 2, so the 16:00 hour (58°) is highlighted. Exactly one
        // "swipe" message is expected.
        drag(1.5f)
        assertEquals(listOf(2f), highlightedX())
        assertEquals("4 PM", text(R.id.hourly_time))
        assertEquals("58°", text(R.id.hourly_temperature))
        val swipes = logs.filter { it.startsWith("swipe") }
        assertEquals(1, swipes.size)
        assertTrue(swipes[0], swipes[0].contains("direction=SWIPE_LEFT"))

        drag(1.0f) // between hours: no highlight, the details stay
        assertEquals(listOf<Float>(), highlightedX())
        assertEquals("4 PM", text(R.id.hourly_time))
        drag(0.4f)
        assertEquals(listOf(1f), highlightedX())
        assertEquals(1, logs.count { it.startsWith("swipe") }) // nothing was highlighted before
    }

    @Test
    fun roundToHighlightXRules() {
        // The handler is an inner class of the view, so it is built on that view to test the
        // rounding alone.
        val handler = view.ChartGestureHandler()
        // The cases expect a value whose fractional part lies from 0.15 to 0.85 to go up to the
        // next whole number (2.3 gives 3, -0.4 gives 0). A part below 0.15 or above 0.85 is
        // expected to give NaN (2.1, 2.9, 0, -0.1).
        val cases = mapOf(-0.5f to 0f, -0.4f to 0f, -0.1f to Float.NaN, 0f to Float.NaN, 2.3f to 3f,
            2.15f to 3f, 2.85f to 3f, 2.1f to Float.NaN, 2.9f to Float.NaN)
        for ((value, want) in cases) assertEquals("$value", want, handler.roundToHighlightX(value))
    }

    @Test
    fun storedGraphTypeWinsOverTheField() {
        // The saved WIND is expected to override the TEMP_HUMIDITY passed in: there is no line
        // data, and the bar set is "Wind+".
        prefs.saveGraphType(GraphType.WIND.name)
        view.setGraphType(GraphType.TEMP_HUMIDITY)
        assertEquals(null, chart.lineData)
        assertEquals("Wind+", chart.data!!.barData!!.dataSets[0].label)
    }

    @Test
    fun xAxisDrawsTheFirstLabelHighlightedWhileAHighlightExists() {
        val colours = mutableMapOf<String, Int>()
        // This canvas keeps the last paint colour used for each drawn label text, so label colours
        // can be read without pixels.
        val canvas = object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { colours[text] = paint.color }
        }
        chart.draw(canvas)
        // While a highlight exists, the first label "Now" is expected in greyscale010 and other
        // labels in labelColorFour. Clearing the highlights turns "Now" to labelColorFour as well.
        assertEquals(activity.getColor(R.color.greyscale010), colours["Now"])
        assertEquals(activity.getColor(R.color.labelColorFour), colours["3 PM"])
        chart.highlightValues(emptyArray())
        chart.draw(canvas)
        assertEquals(activity.getColor(R.color.labelColorFour), colours["Now"])
    }

    private fun openPicker(type: GraphType, reported: MutableList<GraphType>): GraphTypeSelectorFragment {
        val picker = GraphTypeSelectorFragment.newInstance(type).setDismissListener(
            object : GraphTypeSelectorFragment.GraphTypeDismissListener {
                override fun onGraphTypeDismissed(graphType: GraphType) {
                    // What the forecast view does with the choice
                    prefs.saveGraphType(graphType.name)
                    view.setGraphType(graphType)
                    reported += graphType
                }
            })
        // The dialog's view is created only when the fragment manager runs its transaction, so the
        // looper is drained before requireView is called.
        picker.show(activity.supportFragmentManager, "picker")
        idle()
        return picker
    }

    @Test
    fun pickerChecksTheTypeAndReportsTheChoice() {
        val reported = mutableListOf<GraphType>()
        val picker = openPicker(GraphType.TEMP_HUMIDITY, reported)
        assertTrue(picker.requireView().findViewById<RadioButton>(R.id.temp_humidity).isChecked)
        // Clicking the wind button is expected to dismiss the picker with WIND. The listener
        // stores the choice and redraws the chart as wind bars.
        picker.requireView().findViewById<RadioButton>(R.id.wind).performClick()
        idle()
        assertEquals(listOf(GraphType.WIND), reported)
        assertEquals("WIND", prefs.hourlyGraphType)
        assertEquals("Wind+", chart.data!!.barData!!.dataSets[0].label)
    }

    @Test
    fun pickerClosedWithoutAChoiceReportsTheStartingType() {
        val reported = mutableListOf<GraphType>()
        val picker = openPicker(GraphType.TEMP_FEELS_LIKE, reported)
        // Tapping the backdrop is expected to report the type the picker was opened with.
        picker.requireView().findViewById<android.view.View>(R.id.backdrop).performClick()
        idle()
        assertEquals(listOf(GraphType.TEMP_FEELS_LIKE), reported)
    }
}
