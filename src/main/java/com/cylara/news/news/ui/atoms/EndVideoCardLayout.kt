/*
 * Shows the end-of-video card: the video that just finished, up to three suggested articles, a
 * ten-second countdown and play and close controls. A host binds articles with bindArticles, then
 * starts the countdown with toggleTimer(true). Each tick pushes the remaining seconds to both
 * timer labels, and when it finishes the view hides itself and reports onTimerFinished. Card taps
 * and the play button stop the countdown before they notify EndCardItemListener; close and cancel
 * notify DismissListener first and then the item listener. The flag given to setFullscreen is
 * kept, so a configuration change reapplies the matching constraint set.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.content.res.Configuration
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.cylara.news.core.extensions.dp
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.home.databinding.EndVideoCardBinding
import com.cylara.news.news.ui.model.Article
import com.cylara.news.news.ui.model.ArticleViewState
import com.cylara.news.news.ui.model.ListItem
import com.nbcuni.telemundostation.telemundo39.R
import kotlin.math.ceil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EndVideoCardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val binding: EndVideoCardBinding =
        EndVideoCardBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Index 0 is the current video and indexes 1 to 3 fill the suggestion cards; the click
     * handlers read these indexes directly.
     */
    private var articles = arrayListOf<ArticleViewState>()

    var onEndCardItemListener: EndCardItemListener? = null
    private var timer: CountDownTimer? = null
    /**
     * Set on start and on each tick, and cleared on cancel or finish; toggleTimer checks it so a
     * running countdown is not replaced.
     */
    var timerRunning: Boolean = false
    /**
     * Holds the last value given to setFullscreen, for use by onConfigurationChanged and
     * updateFlyoutVisibility.
     */
    private var fullscreen = false
    var onDismissListener: DismissListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Play icon, close icon & cancel button
        binding.playIcon.setOnClickListener(this)
        binding.closeIcon.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)

        // Card taps open the matching article
        binding.currentVideo?.card?.setOnClickListener(::onFirstCardClick)
        binding.suggestedVideo1.card.setOnClickListener(::onSecondCardClick)
        binding.suggestedVideo2.card.setOnClickListener(::onThirdCardClick)
        binding.currentVideoOverlay?.setOnClickListener(::onFirstCardTapped)
        binding.suggestedVideo3?.card?.setOnClickListener(::onFourthCardClick)
    }

    /**
     * Each card handler cancels the countdown before it reports a selection, so the timer can't
     * finish and call onTimerFinished afterwards; the index must exist in articles, or the lookup
     * throws.
     */
    private fun onFirstCardClick(view: View) {
        toggleTimer(false)
        onEndCardItemListener?.onArticleSelected(articles[0].article!!)
    }

    private fun onSecondCardClick(view: View) {
        toggleTimer(false)
        onEndCardItemListener?.onArticleSelected(articles[1].article!!)
    }

    private fun onThirdCardClick(view: View) {
        toggleTimer(false)
        onEndCardItemListener?.onArticleSelected(articles[2].article!!)
    }

    private fun onFirstCardTapped(view: View) {
        toggleTimer(false)
        onEndCardItemListener?.onArticleSelected(articles[0].article!!)
    }

    private fun onFourthCardClick(view: View) {
        toggleTimer(false)
        onEndCardItemListener?.onArticleSelected(articles[3].article!!)
    }

    /**
     * The list must not be empty and every item must be an Article, because each item is cast and
     * articles[0] is always read. The first item is the current video and the rest fill the
     * suggestion slots in order. For example, three items show suggestedVideo1 and suggestedVideo2
     * and hide suggestedVideo3. A size above four matches no branch, so slot visibility stays as
     * it was.
     */
    fun bindArticles(items: List<ListItem>) {
        articles = arrayListOf()
        items.forEachIndexed { index, article ->
            val articleViewState = ArticleViewState()
            articleViewState.article = article as Article
            articleViewState.isCurrent = index == 0
            articles.add(articleViewState)
        }

        binding.setArticle(articles[0])
        binding.currentVideo?.setArticle(articles[0])

        when (articles.size) {
            1 -> {
                binding.suggestedVideo3?.root?.visibility = View.GONE
                binding.suggestedVideo2.root.visibility = View.GONE
                binding.suggestedVideo1.root.visibility = View.GONE
                binding.suggestionsHeader?.visibility = View.GONE
            }
            2 -> {
                binding.suggestedVideo3?.root?.visibility = View.GONE
                binding.suggestedVideo2.root.visibility = View.GONE
                binding.suggestedVideo1.setArticle(articles[1])
                binding.suggestedVideo1.root.visibility = View.VISIBLE
                binding.suggestionsHeader?.visibility = View.VISIBLE
            }
            3 -> {
                binding.suggestedVideo3?.root?.visibility = View.GONE
                binding.suggestedVideo2.setArticle(articles[2])
                binding.suggestedVideo1.setArticle(articles[1])
                binding.suggestedVideo2.root.visibility = View.VISIBLE
                binding.suggestedVideo1.root.visibility = View.VISIBLE
                binding.suggestionsHeader?.visibility = View.VISIBLE
            }
            4 -> {
                binding.suggestedVideo3?.setArticle(articles[3])
                binding.suggestedVideo2.setArticle(articles[2])
                binding.suggestedVideo1.setArticle(articles[1])
                binding.suggestedVideo3?.root?.visibility = View.VISIBLE
                binding.suggestedVideo2.root.visibility = View.VISIBLE
                binding.suggestedVideo1.root.visibility = View.VISIBLE
                binding.suggestionsHeader?.visibility = View.VISIBLE
            }
        }
    }

    val isTabletDevice: Boolean
        get() = context.isTablet()

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.playIcon -> {
                toggleTimer(false)
                onEndCardItemListener?.onPlayClicked()
            }
            // Close and cancel share this branch; the dismiss listener hears first, then the item
            // listener.
            R.id.closeIcon,
            R.id.cancel,
                -> {
                onDismissListener?.onDismiss()
                onEndCardItemListener?.onCloseClicked()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebuilds the constraints because the portrait margins in applyConstraints depend on the
        // current orientation.
        applyConstraints(fullscreen)
    }

    fun toggleTimer(startTimer: Boolean) {
        if (timerRunning and startTimer) {
            return
        }
        if (startTimer) {
            // Counts down for ten seconds and ticks once per second.
            timer = object : CountDownTimer(10000, 1000) {
                override fun onFinish() {
                    timerRunning = false
                    timer?.cancel()
                    // Hides the whole card when time runs out, before the listener is told.
                    visibility = GONE
                    onEndCardItemListener?.onTimerFinished()
                }

                override fun onTick(millisUntilFinished: Long) {
                    timerRunning = true
                    // Rounds up: 9990 ms left gives ceil(9.99) = 10, and 1500 ms gives 2.
                    val secondsLeft = ceil(millisUntilFinished.toDouble() / 1000).toInt()
                    updateTimer(secondsLeft)
                }
            }
            timer?.start()
            timerRunning = true
        } else {
            timerRunning = false
            timer?.cancel()
        }
    }

    fun updateFlyoutVisibility(visible: Boolean) {
        // The container and the flyout timer always show opposite states. The compact flyout timer
        // shows only when visible is true and the card is not fullscreen; in every other case the
        // full container shows instead.
        binding.container.visibility = if (visible && fullscreen.not()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.flyoutTimer.visibility = if (!visible || fullscreen) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen

        // On a phone the flag is still stored but no relayout happens; applyConstraints would
        // choose the normal layout there in any case.
        if (!isTabletDevice) {
            return
        }

        applyConstraints(fullscreen)
    }

    fun applyConstraints(fullscreen: Boolean) {
        // The fullscreen layout is used only on tablets, whatever the flag says.
        val layout = if (fullscreen && isTabletDevice)
            R.layout.layout_video_end_card_fullscreen
        else
            R.layout.layout_video_end_card

        val set = ConstraintSet()
        set.load(context, layout)
        // Fullscreen on a tablet in portrait adds margins on all sides: 24dp around the container
        // and 28dp around the close icon.
        if (fullscreen && isTabletDevice && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            set.setMargin(binding.container.id, ConstraintSet.TOP, 24.dp)
            set.setMargin(binding.container.id, ConstraintSet.START, 24.dp)
            set.setMargin(binding.container.id, ConstraintSet.END, 24.dp)
            set.setMargin(binding.container.id, ConstraintSet.BOTTOM, 24.dp)

            set.setMargin(binding.closeIcon.id, ConstraintSet.TOP, 28.dp)
            set.setMargin(binding.closeIcon.id, ConstraintSet.START, 28.dp)
            set.setMargin(binding.closeIcon.id, ConstraintSet.END, 28.dp)
            set.setMargin(binding.closeIcon.id, ConstraintSet.BOTTOM, 28.dp)
        }

        // Replaces endCardRoot's constraints with the loaded set and any added margins.
        set.applyTo(binding.endCardRoot)
    }

    fun updateTimer(secondsLeft: Int) {
        // Posts the text change to the main dispatcher, so the labels are updated on the UI thread
        // from whatever thread the tick arrives on.
        MainScope().launch {
            binding.timerText.text = secondsLeft.toString()
            binding.flyoutTimer.text = secondsLeft.toString()
        }
    }

    /**
     * Callbacks for the card's actions; onArticleSelected receives the article of the tapped card.
     */
    interface EndCardItemListener {
        fun onPlayClicked()
        fun onCloseClicked()
        fun onTimerFinished()
        fun onArticleSelected(article: Article)
    }

    interface DismissListener {
        fun onDismiss()
    }
}
