/*
 * Shows a drag-to-delete demo on a four-column grid. A long press on a cell starts a drag and
 * passes the cell's view as the local state. The delete TextView handles the drag events: it shows
 * its hint, turns red when the drag enters it, and on drop reads the position tag of the dragged
 * view. It removes that entry from the adapter's companion list, which every adapter instance
 * shares, and then rebinds the grid.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.ClipData
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.bean.kt.SimpleBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import unnamed.DensityUtils

class TestTuoZhuaiActivity : AppCompatActivity() {

    var adapter: SimpleAdapter?=null

    companion object{

         /**
          * The method returns true for every action; a view that declines ACTION_DRAG_STARTED gets
          * no further events from that drag, so DROP would never arrive.
          */
         fun handleDragEvent(activity: TestTuoZhuaiActivity, v: View, event: DragEvent):Boolean{
             println("v = [" + v + "], event = [" + event + "]")
             when (event.action) {
                 DragEvent.ACTION_DRAG_STARTED -> {
                     //开始 显示删除区域
                     activity.findViewById<TextView>(id.delete).visibility=View.VISIBLE
                     activity.findViewById<TextView>(id.delete).text="拖动到此处删除"
                 }
                 DragEvent.ACTION_DRAG_ENTERED -> {
                     //进入 删除变色
                     //红色
                     activity.findViewById<TextView>(id.delete).text="松手即可删除"
                     // Only DRAG_EXITED resets the text; the red background set here stays after
                     // the drag leaves.
                     activity.findViewById<TextView>(id.delete).setBackgroundColor(Color.parseColor("#D3504D"))
                 }
                 DragEvent.ACTION_DROP -> {
                     //松手 删除拖动的条目
                     Toast.makeText(activity, "删除咯。。。",Toast.LENGTH_SHORT) .show()

                     // localState is the view that startItemDrag passed as its third argument, the
                     // long-pressed itemView, so the item layout's root must be a LinearLayout or
                     // this cast throws.
                     val localState: LinearLayout = event.localState as LinearLayout

                     // The tag is the position written in onBindViewHolder; dropping the second
                     // cell reads tag 1 and calls removeAt(1).
                     activity.adapter?.removeItem( (localState.getTag().toString()).toInt());
                 }
                 DragEvent.ACTION_DRAG_EXITED -> {
                     activity.findViewById<TextView>(id.delete).text="拖动到此处删除"
                 }
             }
             // 返回true
             return true
         }
     }



    override fun onCreate(savedInstanceState: Bundle?){
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_test_tuo_zhuai)

        val layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(id.recyclerView).layoutManager= layoutManager
        // The 10dp gap is converted to pixels for this device's density before it is given to the
        // grid divider.
        findViewById<RecyclerView>(id.recyclerView).addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(10f)))

        adapter = SimpleAdapter()
        findViewById<RecyclerView>(id.recyclerView).adapter=adapter


        // Only the delete area listens, so a drop anywhere else removes nothing.
        findViewById<TextView>(id.delete).setOnDragListener {v, event ->
            handleDragEvent(this@TestTuoZhuaiActivity,v,event)
        }

    }

    class SimpleAdapter() : RecyclerView.Adapter<SimpleAdapter.VH>(){

        companion object{
            /**
             * Every adapter instance reads and mutates this companion list, and it outlives the
             * activity within the process.
             */
            var items = arrayListOf(
                SimpleBean.SimpleBean_2(true,R.drawable.pdf) ,
                SimpleBean.SimpleBean_2( true, R.drawable.word)
            )

            /**
             * Drags start with startDragAndDrop on API 24 and up and with the older startDrag
             * below that. The shadow is drawn from the cell's image, and the method returns
             * whether the drag started, which becomes the long-click result.
             */
            fun startItemDrag(data: ClipData, holder: VH, view: View): Boolean {
                return if (Build.VERSION.SDK_INT >= 24){
                    view.startDragAndDrop(
                        data,
                        View.DragShadowBuilder(holder.itemView.findViewById<ImageView>(id.item_imagetopdf_image)),
                        view,
                        View.DRAG_FLAG_OPAQUE
                    )
                }else{
                    // data可以携带附加信息,比如删除的id之类的
                    view.startDrag(data,View.DragShadowBuilder(holder.itemView.findViewById<ImageView>(id.item_imagetopdf_image)), view, View.DRAG_FLAG_OPAQUE);
                }
            }
        }
        var enabled=true

        class VH(itemView: View): RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_to_pdf,parent,false)

                return VH(view)
        }

        override fun getItemCount(): Int {
            return items.size

        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.itemView.findViewById<ImageView>(id.item_imagetopdf_image).setImageResource(items[position].img)
            // The position is stored as the tag so the drop handler can find the item without
            // holding the adapter position.
            holder.itemView.setTag(position)

            // The clip carries no data that the drop reads; the item is found only through the
            // local state view.
            val data= ClipData.newPlainText("","")
            holder.itemView.setOnLongClickListener {view: View->
                //开始拖拽
               startItemDrag(data,holder,view)
            }
            // INVISIBLE hides the image but keeps its space, so the grid layout stays the same.
            if(items[position].show)
                holder.itemView.findViewById<ImageView>(id.item_imagetopdf_image).visibility=View.VISIBLE
            else{
                holder.itemView.findViewById<ImageView>(id.item_imagetopdf_image).visibility= View.INVISIBLE
            }
        }

        // 移除数据方法
       public fun removeItem( pos:Int) {
           // notifyDataSetChanged rebinds every visible cell, so each tag is rewritten with its
           // new position after the shift; with stale tags, later drops would remove the wrong
           // item.
           items.removeAt(pos)
            notifyDataSetChanged()
        }
    }


}
