// Stand-in for the kotlin-android-extensions synthetic views of layout activity_video_yu_lan (the plugin no longer runs).
package kotlinx.android.synthetic.main.activity_video_yu_lan

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.widget.VideoPlayerView

/**
 * This property has the same name and id as the one in the activity_file_list package, so a file
 * importing both must choose one explicitly.
 */
val Activity.layout_status_height: View get() = findViewById(R.id.layout_status_height)
/**
 * It returns the VideoPlayerView from the layout, so a layout that declares a different class
 * under this id fails with a cast error at access.
 */
val Activity.video_yu_lan_view: VideoPlayerView get() = findViewById(R.id.video_yu_lan_view)
val Activity.activity_video_yu_lan_title: TextView get() = findViewById(R.id.activity_video_yu_lan_title)
val Activity.activity_video_yu_lan_nowtime: TextView get() = findViewById(R.id.activity_video_yu_lan_nowtime)
val Activity.activity_video_yu_lan_alltime: TextView get() = findViewById(R.id.activity_video_yu_lan_alltime)
/**
 * Like every property here, it searches the current content view on each call and is declared
 * non-null, so a missing id fails at the access.
 */
val Activity.activity_video_yu_lan_progressbar: ProgressBar get() = findViewById(R.id.activity_video_yu_lan_progressbar)
/**
 * The play and pause ImageViews are distinct ids, each fetched independently.
 */
val Activity.activity_video_yu_lan_play: ImageView get() = findViewById(R.id.activity_video_yu_lan_play)
val Activity.activity_video_yu_lan_btn_pause: ImageView get() = findViewById(R.id.activity_video_yu_lan_btn_pause)
val Activity.activity_video_yu_lan_back: ImageView get() = findViewById(R.id.activity_video_yu_lan_back)
/**
 * The two RelativeLayout properties and their vip ImageViews are looked up separately on every
 * read.
 */
val Activity.activity_video_yu_lan_fenxiang1: RelativeLayout get() = findViewById(R.id.activity_video_yu_lan_fenxiang1)
val Activity.activity_video_yu_lan_fenxiang1_vip: ImageView get() = findViewById(R.id.activity_video_yu_lan_fenxiang1_vip)
val Activity.activity_video_yu_lan_save: RelativeLayout get() = findViewById(R.id.activity_video_yu_lan_save)
val Activity.activity_video_yu_lan_save_vip: ImageView get() = findViewById(R.id.activity_video_yu_lan_save_vip)
