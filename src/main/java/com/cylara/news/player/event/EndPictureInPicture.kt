/*
 * Marks the end of picture-in-picture; endedWithClose selects PIP_X over PIP_OFF reporting.
 */
package com.cylara.news.player.event

data class EndPictureInPicture(val endedWithClose: Boolean) : VideoPlayerEvent
