// Stand-in for the Kotlin Android Extensions synthetic views of activity_file_list (plugin not usable with Kotlin 1.9).
package kotlinx.android.synthetic.main.activity_file_list

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.zhuanzhuandashi.R

/**
 * Each property calls findViewById on every access and caches nothing, so a view is looked up
 * again on each use. The lookup searches the activity's current content view.
 */
val Activity.layout_status_height: View get() = findViewById(R.id.layout_status_height)
/**
 * Because each property is declared non-null, an id that is absent from the current content view
 * fails at the access instead of yielding null.
 */
val Activity.activity_file_list_ad: View get() = findViewById(R.id.activity_file_list_ad)
/**
 * The four RadioButton properties differ only in their ids.
 */
val Activity.activity_file_list_all: RadioButton get() = findViewById(R.id.activity_file_list_all)
val Activity.activity_file_list_weixin: RadioButton get() = findViewById(R.id.activity_file_list_weixin)
val Activity.activity_file_list_qq: RadioButton get() = findViewById(R.id.activity_file_list_qq)
val Activity.activity_file_list_dd: RadioButton get() = findViewById(R.id.activity_file_list_dd)
/**
 * The declared types must match the views' classes in the inflated layout, or the access fails
 * with a cast error.
 */
val Activity.activity_file_list_radiogroup: RadioGroup get() = findViewById(R.id.activity_file_list_radiogroup)
val Activity.activity_file_list_all_merge: LinearLayout get() = findViewById(R.id.activity_file_list_all_merge)
val Activity.activity_file_list_all_merge_text: TextView get() = findViewById(R.id.activity_file_list_all_merge_text)
/**
 * The CheckBox getter returns the view itself, so reading or setting its checked state acts on the
 * live widget.
 */
val Activity.activity_file_list_all_select: CheckBox get() = findViewById(R.id.activity_file_list_all_select)
val Activity.activity_file_list_allfile: TextView get() = findViewById(R.id.activity_file_list_allfile)
val Activity.activity_file_list_back: ImageView get() = findViewById(R.id.activity_file_list_back)
val Activity.activity_file_list_ck_layout: LinearLayout get() = findViewById(R.id.activity_file_list_ck_layout)
val Activity.activity_file_list_daoru: TextView get() = findViewById(R.id.activity_file_list_daoru)
val Activity.activity_file_list_daoru_text: TextView get() = findViewById(R.id.activity_file_list_daoru_text)
/**
 * The EditText is found anew each time, so its current text is read at the moment of access.
 */
val Activity.activity_file_list_edit: EditText get() = findViewById(R.id.activity_file_list_edit)
val Activity.activity_file_list_hint_text: TextView get() = findViewById(R.id.activity_file_list_hint_text)
val Activity.activity_file_list_merge_layout: LinearLayout get() = findViewById(R.id.activity_file_list_merge_layout)
val Activity.activity_file_list_nofile: LinearLayout get() = findViewById(R.id.activity_file_list_nofile)
val Activity.activity_file_list_nofile_hint: LinearLayout get() = findViewById(R.id.activity_file_list_nofile_hint)
val Activity.activity_file_list_nopermission: LinearLayout get() = findViewById(R.id.activity_file_list_nopermission)
val Activity.activity_file_list_packName: TextView get() = findViewById(R.id.activity_file_list_packName)
/**
 * Setting a RecyclerView adapter or layout manager on this property acts on the same instance each
 * time, because findViewById returns the view in the hierarchy.
 */
val Activity.activity_file_list_rv: RecyclerView get() = findViewById(R.id.activity_file_list_rv)
val Activity.activity_file_list_rv_line: View get() = findViewById(R.id.activity_file_list_rv_line)
val Activity.activity_file_list_seek_layout: LinearLayout get() = findViewById(R.id.activity_file_list_seek_layout)
val Activity.activity_file_list_setting: TextView get() = findViewById(R.id.activity_file_list_setting)
val Activity.activity_file_list_title: TextView get() = findViewById(R.id.activity_file_list_title)
val Activity.activity_file_list_unzip_hint: TextView get() = findViewById(R.id.activity_file_list_unzip_hint)
/**
 * These three yizhuan properties are separate ids and are looked up independently.
 */
val Activity.activity_file_list_yizhuan: LinearLayout get() = findViewById(R.id.activity_file_list_yizhuan)
val Activity.activity_file_list_yizhuanimage: ImageView get() = findViewById(R.id.activity_file_list_yizhuanimage)
/**
 * Properties declared as extensions of Activity are not available on fragments or views.
 */
val Activity.activity_file_list_yizhuannumber: TextView get() = findViewById(R.id.activity_file_list_yizhuannumber)
