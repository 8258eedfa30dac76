/*
 * Binds image beans to two tile kinds chosen by path: an empty path gives the add tile, and any
 * other path gives a thumbnail with a delete button. Clicks leave in two ways. A thumbnail tap
 * calls the optional listener with its bean, while add and delete are posted on EventBus as
 * MainEvent. The adapter itself never edits the list.
 */
package com.example.yinleme.zhuanzhuandashi.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoaderUtils
import unnamed.MainEvent

/**
 * Image grid of the image tools: one tile per picture (its RelativeLayout tagged with the bean), the
 * last entry (path "") is the add tile. Posts MainEvent("add", pos) and MainEvent("del", pos).
 */
class ImageToPdfAdapter(private val activity: Activity, private val list: MutableList<FileInForBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_ADD = 1
    }

    interface OnItemClickListener {
        fun onItemClick(bean: FileInForBean?)
    }

    private var listener: OnItemClickListener? = null

    fun setItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: RelativeLayout = view.findViewById(R.id.item_image_to_pdf_list_layout)
        val image: ImageView = view.findViewById(R.id.item_image_to_pdf_list_image)
        val del: ImageView = view.findViewById(R.id.item_image_to_pdf_list_del)
    }

    class ViewHolder2(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Type 0 is a picture; TYPE_ADD applies whenever path is empty, wherever that entry sits in
     * the list.
     */
    override fun getItemViewType(position: Int): Int = if (list[position].path.isEmpty()) TYPE_ADD else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == TYPE_ADD) ViewHolder2(inflater.inflate(R.layout.item_image_to_pdf_add, parent, false))
        else ViewHolder(inflater.inflate(R.layout.item_image_to_pdf_list, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder2) {
            // The position is read when tapped, not when bound, so it stays right after items
            // ahead of it are added or removed.
            holder.itemView.setOnClickListener { EventBus.getDefault().post(MainEvent("add", holder.adapterPosition)) }
            return
        }
        val bean = list[position]
        holder as ViewHolder
        holder.layout.tag = bean
        holder.layout.visibility = View.VISIBLE
        ImageLoaderUtils.loadImage(bean.path, holder.image, R.drawable.image_default)
        // With no listener set, a thumbnail tap does nothing.
        holder.image.setOnClickListener { listener?.onItemClick(bean) }
        // Like the add tile, delete sends the holder's position at tap time, so the index matches
        // the current list.
        holder.del.setOnClickListener { EventBus.getDefault().post(MainEvent("del", holder.adapterPosition)) }
    }
}
