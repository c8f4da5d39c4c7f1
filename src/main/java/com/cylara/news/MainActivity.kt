/*
 * Sets up the bottom navigation. It inflates the graph, gives the Scores destination the config's
 * navigation settings as its default argument, picks the start page, and only then hands the graph
 * to the controller and the bottom bar. Later intents go to the page on screen if it is a
 * BaseFragment. ViewModels are built by InjectingViewModelFactory from the current intent's
 * extras.
 */
package com.cylara.news

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgument
import androidx.navigation.NavType
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.InjectingViewModelFactory
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.nbcsports.scores.ui.BaseFragment
import com.cylara.news.network.model.config.NavConfig
import com.cylara.news.news.HomePage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.nbcuni.telemundostation.telemundo39.R

/** The app's start: the bottom navigation over the pages, opening on the page shown last. */
class MainActivity : AppCompatActivity() {
    /**
     * A getter, so each use looks the host fragment up again. The cast throws if R.id.navHost
     * holds another fragment type.
     */
    private val navHost get() = supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController = navHost.navController
        val graph = navController.navInflater.inflate(R.xml.nav_graph)
        val navConfig = newsApplication.get(ConfigUtils::class.java).config.navConfig
        // The default value lets Scores receive the config's settings even when the bottom bar
        // opens it without arguments. If the graph has no such node, nothing is added.
        graph.findNode(R.id.scoresFragment)?.addArgument(
            "args",
            NavArgument.Builder().setType(NavType.ParcelableType(NavConfig::class.java)).setDefaultValue(navConfig).build(),
        )
        // A scores link opens Scores, whose page selects the link's tab; otherwise the page shown last.
        graph.startDestination = if (isScoresLink(intent)) R.id.scoresFragment
            else START_PAGES[newsApplication.get(PreferenceStorage::class.java).lastPage] ?: R.id.scoresFragment
        // Set last, because assigning the graph navigates to its start destination at once.
        navController.graph = graph
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setupWithNavController(navController)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaced first, so later reads of intent, including the ViewModel factory's extras, see
        // the new link.
        setIntent(intent)
        val page = navHost.childFragmentManager.primaryNavigationFragment as? BaseFragment<*>
        // With no BaseFragment on screen, a scores link switches the bottom bar to Scores. Any
        // other link is dropped.
        if (page == null && isScoresLink(intent)) {
            findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.scoresFragment
        } else page?.onNewIntent(intent)
    }

    /**
     * Matches any URI scheme whose host is "scores".
     */
    private fun isScoresLink(intent: Intent?) = intent?.data?.host == "scores"

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = InjectingViewModelFactory(newsApplication, this, intent?.extras)

    companion object {
        /** The destination of each stored [HomePage] value. */
        val START_PAGES = mapOf(HomePage.SCORES.value to R.id.scoresFragment, HomePage.WEATHER.value to R.id.weatherFragment)
    }
}
