/*
 * Builds a picture-in-picture RemoteAction that, when tapped, broadcasts "action_media_control"
 * with a boolean extra derived from the request code.
 */
package com.cylara.news.player

import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Intent
import android.graphics.drawable.Icon
import com.cylara.news.PIPActivity
import com.nbcuni.telemundostation.telemundo39.R

fun buildPipAction(
    activity: PIPActivity,
    resId: Int,
    reqCode: Int
): RemoteAction {
    val icon: Icon = Icon.createWithResource(activity, resId)
    val title = activity.getString(R.string.play_now)
    val desc = activity.getString(R.string.play_now)

    val intent = Intent("action_media_control")

    // The extra is false only for reqCode 100 and true for any other code.
    intent.putExtra(
        "action_media_control",
        reqCode != 100
    )

    // reqCode doubles as the request code, which keeps actions with different codes distinct;
    // FLAG_UPDATE_CURRENT refreshes the extra on a reused intent.
    val pendingIntent = PendingIntent.getBroadcast(
        activity, reqCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    return RemoteAction(icon, title, desc, pendingIntent)
}
