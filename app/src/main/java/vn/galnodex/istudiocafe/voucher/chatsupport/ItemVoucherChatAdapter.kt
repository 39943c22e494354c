/*
 * Shows voucher chat messages as chat bubbles in a RecyclerView, one item_chat row per message.
 * onCreateViewHolder inflates a row and the holder looks up its views once. onBindViewHolder then
 * reads the ItemVoucherChat at that position, shows or hides the date, text and image, and picks
 * the bubble side and background from the message type. Tapping an image opens
 * ImageZoomPagerDialog with that one photo. The list is read directly by index, and its size is
 * the item count.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.fragment.ImageZoomPagerDialog
import vn.galnodex.istudiocafe.model.ItemPhoto
import vn.galnodex.istudiocafe.model.ItemVoucherChat

class ItemVoucherChatAdapter(
    val context: Context,
    val list: ArrayList<ItemVoucherChat>
) : RecyclerView.Adapter<ItemVoucherChatAdapter.MyViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val layoutContent: LinearLayout = itemView.findViewById(R.id.layoutContent)
        val textTime: ImageView = itemView.findViewById(R.id.imageThumbnail)
        val textMessage: TextView =
            itemView.findViewById(R.id.textMessage)
        val textDate: TextView = itemView.findViewById(R.id.textDate)
        val imageThumbnail: ImageView = itemView.findViewById(R.id.imageThumbnail)
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself; passing
     * parent still gives the row layout params that suit the list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val chat = list[position]

        // A row with neither text nor image hides its views and attaches no click listener.
        if (chat.content.isNullOrEmpty() && chat.image.isNullOrEmpty()) {
            holder.textDate.visibility = View.GONE
            holder.textMessage.visibility = View.GONE
            holder.imageThumbnail.visibility = View.GONE
            holder.layoutContent.background = null
            return
        }

        // The date line appears only when createdAt holds text; null and empty both hide it.
        if (chat.createdAt.isNullOrEmpty()) {
            holder.textDate.visibility = View.GONE
        } else {
            holder.textDate.text = chat.createdAt
            holder.textDate.visibility = View.VISIBLE
        }

        if (chat.content.isNullOrEmpty()) {
            holder.textMessage.visibility = View.GONE
        } else {
            holder.textMessage.text = chat.content
            holder.textMessage.visibility = View.VISIBLE
        }

        // Type 0 puts the bubble on the right with END gravity, and type 1 puts it on the left
        // with START. Any other type sets neither background nor gravity, so the row keeps
        // whatever the view already had.
        when (chat.type) {
            0 -> {
                holder.layoutContent.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_layout_voucher_chat_right
                )
                holder.layoutRoot.gravity = Gravity.END
                holder.layoutContent.gravity = Gravity.END
            }
            1 -> {
                holder.layoutContent.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_item_chat_left)
                holder.layoutRoot.gravity = Gravity.START
                holder.layoutContent.gravity = Gravity.START
            }
        }


        if (chat.image.isNullOrEmpty()) {
            holder.imageThumbnail.visibility = View.GONE
        } else {

            holder.imageThumbnail.visibility = View.VISIBLE

            // The image is loaded by the application-wide loader into the thumbnail, using the
            // adapter's context.
            MyApplication.getInstance()
                .loadImage(context, holder.imageThumbnail, chat.image)

            // Each tap builds a one-item photo list from the sender name, image and creation time,
            // and passes it to the dialog as a parcelable list under the key "data".
            holder.imageThumbnail.setOnClickListener {
                val dialog = ImageZoomPagerDialog()
                val photos: ArrayList<ItemPhoto> = ArrayList()
                photos.add(ItemPhoto(chat.userName, chat.image, chat.createdAt))
                val bundle = Bundle()
                bundle.putParcelableArrayList("data", photos)
                dialog.arguments = bundle
                // The dialog is shown through the adapter's context, which must be a
                // FragmentActivity for a fragment manager to be found.
                val manager = (context as? FragmentActivity)?.supportFragmentManager!!
                dialog.show(manager, "ImageZoom")
            }

        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * A callback for a row click, given the clicked item and its adapter position.
     */
    interface OnItemClickListener {
        fun onClick(item: ItemConversation, position: Int)
    }
}
