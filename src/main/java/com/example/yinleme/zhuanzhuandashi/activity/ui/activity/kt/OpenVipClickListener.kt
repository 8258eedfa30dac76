/*
 * Serves as the open-vip button of the page-limit hint dialog, launching the next screen from the
 * compress activity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View

/** Opens [OpenVipActivity], passing the current handle type. */
internal class OpenVipClickListener(private val activity: VideoCompressActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(activity, OpenVipActivity::class.java)
        // Read at click time, so the extra reflects the activity's type when tapped.
        intent.putExtra("handleType", activity.getHandleType())
        activity.startActivity(intent)
    }
}
