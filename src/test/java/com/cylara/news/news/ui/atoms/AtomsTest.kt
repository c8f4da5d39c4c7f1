/*
 * Robolectric tests for small UI pieces, each built straight on a themed context with no activity.
 * The toolbar title and subtitle lookups, the lead-media mapping of known and unknown values,
 * thumbnail scaling with and without the hero attribute, and the no-scores placeholder text are
 * each checked.
 */
package com.cylara.news.news.ui.atoms

import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.cylara.news.core.utils.ToolbarUtils
import com.facebook.drawee.drawable.ScalingUtils
import com.nbcuni.telemundostation.telemundo39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AtomsTest {
    /**
     * Wraps the Robolectric application in the app theme, so every view built in these tests
     * resolves its styled attributes against that theme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun toolbarUtilsFindsTitleAndSubtitleViewsByText() {
        val toolbar = Toolbar(context)
        // With no title set, the lookup finds no view, and null is the expected result here.
        assertNull(ToolbarUtils.getTitleView(toolbar))
        toolbar.title = "Weather"
        toolbar.subtitle = "Miami"
        assertEquals("Weather", ToolbarUtils.getTitleView(toolbar)!!.text)
        assertEquals("Miami", ToolbarUtils.getSubtitleView(toolbar)!!.text)
    }

    @Test
    fun leadMediaTypeMapsKnownValuesAndFallsBackToNone() {
        assertEquals(LeadMediaType.GALLERY, LeadMediaType.fromValue(1))
        assertEquals(LeadMediaType.VIDEO, LeadMediaType.fromValue(2))
        // 42 stands for any value that has no mapping; it must give NONE rather than throw.
        assertEquals(LeadMediaType.NONE, LeadMediaType.fromValue(42))
    }

    @Test
    fun heroThumbnailsScaleInsideAndOthersCrop() {
        // The hero flag is passed as the string "true", as it would arrive from an XML layout.
        val hero = Robolectric.buildAttributeSet().addAttribute(R.attr.isHero, "true").build()
        assertSame(ScalingUtils.ScaleType.CENTER_INSIDE, ThumbnailView(context, hero).hierarchy.actualImageScaleType)
        assertSame(ScalingUtils.ScaleType.CENTER_CROP, ThumbnailView(context).hierarchy.actualImageScaleType)
    }

    @Test
    fun noScoresViewShowsItsMessage() {
        val view = NoScoresAvailableView(context)
        // The message sits two levels down: the first child of the view's first child, cast to
        // ViewGroup. Changing the layout's nesting breaks this lookup.
        val text = view.children.first().let { it as android.view.ViewGroup }.children.first() as TextView
        assertEquals(context.getString(R.string.no_scores_available), text.text)
    }
}
