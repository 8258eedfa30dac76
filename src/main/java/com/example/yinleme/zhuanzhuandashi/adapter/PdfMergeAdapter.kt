/*
 * Keeps an ordered list of files to merge and lets the user reorder it in place. Each file tile
 * starts a system drag on long press and is also a drop target. A drop moves the dragged bean to
 * the target's index in the shared list and redraws. Adding and removing are not done here; they
 * are posted as FileItemEvent, and plain taps go to the optional listener.
 */
package com.example.yinleme.zhuanzhuandashi.adapter

import android.app.Activity
import android.content.ClipData
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileBean
import org.greenrobot.eventbus.EventBus
import unnamed.FileItemEvent
import unnamed.ToolRegistry

/**
 * Merge-order grid: one tile per file, the last entry (File("")) is the add tile. A long press drags
 * a tile (its RelativeLayout, tagged with the FileBean): dropped on another tile it moves there,
 * dropped on the start button the screen deletes it. Posts FileItemEvent(-1) to add, (pos) to remove.
 */
class PdfMergeAdapter(private val activity: Activity, private val list: MutableList<FileBean>, private val kind: String) :
    RecyclerView.Adapter<PdfMergeAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(bean: FileBean?)
    }

    private var listener: OnItemClickListener? = null

    fun setItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: RelativeLayout = view.findViewById(R.id.item_pdf_merge_list_layout)
        val image: ImageView = view.findViewById(R.id.item_pdf_merge_list_image)
        val name: TextView = view.findViewById(R.id.item_pdf_merge_list_name)
        val del: ImageView = view.findViewById(R.id.item_pdf_merge_list_del)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_pdf_merge_list, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        holder.layout.tag = bean
        // A tile hidden by an earlier drag may be reused, so visibility is restored on every bind.
        holder.layout.visibility = View.VISIBLE
        if (bean.file.path.isEmpty()) {
            holder.image.setImageResource(R.drawable.pdf_sign_image_add)
            holder.name.text = "添加文件"
            holder.del.visibility = View.GONE
            holder.layout.setOnClickListener { EventBus.getDefault().post(FileItemEvent(-1)) }
            // Holders are recycled, so the add tile clears listeners left by a file tile and stays
            // out of dragging and drops.
            holder.layout.setOnLongClickListener(null)
            holder.layout.setOnDragListener(null)
            return
        }
        holder.image.setImageDrawable(ToolRegistry.getInstance().getToolIcon(activity, kind, 1))
        holder.name.text = bean.file.name
        holder.del.visibility = View.VISIBLE
        // The position is read at tap time, so a tile moved by a drag posts its current index.
        holder.del.setOnClickListener { EventBus.getDefault().post(FileItemEvent(holder.adapterPosition)) }
        holder.layout.setOnClickListener { listener?.onItemClick(bean) }
        holder.layout.setOnLongClickListener { v ->
            v.startDragAndDrop(ClipData.newPlainText("", ""), View.DragShadowBuilder(v), v, 0)
            // The original tile is hidden while its shadow is dragged; ACTION_DRAG_ENDED below
            // shows it again.
            v.visibility = View.INVISIBLE
            true
        }
        holder.layout.setOnDragListener { v, event ->
            if (event.action == DragEvent.ACTION_DRAG_ENDED) {
                (event.localState as? View)?.visibility = View.VISIBLE
            }
            if (event.action == DragEvent.ACTION_DROP) {
                // Both tiles are found by their tagged bean, which list.indexOf matches with
                // equals.
                val from = list.indexOf((event.localState as View).tag)
                val to = list.indexOf(v.tag)
                if (from >= 0 && to >= 0 && from != to) {
                    // Remove, then insert at the target index. In [A, B, C, add], dropping A on C
                    // gives [B, C, A, add], and dropping C on A gives [C, A, B, add].
                    list.add(to, list.removeAt(from))
                    notifyDataSetChanged()
                }
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this tile
            // receiving the drag's later events.
            true
        }
    }
}
