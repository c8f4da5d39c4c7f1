package com.cylara.news.videoplayer.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cylara.news.videoplayer.smil.SmilResult

/** Shares the player's resolved media with the screen that hosts it. */
class PlayerFragmentViewModel : ViewModel() {
    val smilResult = MutableLiveData<SmilResult>()
}
