/*
 * Binds a list of chat messages into item_chat rows and shows each row's text, date and optional
 * image. Each row is placed on the right or left by its type and the isAdmin flag. Images load
 * through MyApplication into a Glide CustomTarget that is kept on the holder, so a rebind can
 * clear the earlier request before starting a new one. When a bitmap arrives, its view is sized
 * from the screen width, and the host is told through onItemClickListener.onLoadImgFinish. Tapping
 * an image opens ImageZoomPagerDialog with a one-photo list.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.fragment.ImageZoomPagerDialog
import vn.galnodex.istudiocafe.model.ItemPhoto
import vn.galnodex.istudiocafe.util.ScreenSize

/**
 * For rows with an image, context must be an Activity, since the load callback casts it, and a
 * FragmentActivity for the zoom dialog to show.
 */
class ItemChatAdapter(
    val context: Context,
    val list: ArrayList<ItemChat>,
    val isAdmin: Boolean
) : RecyclerView.Adapter<ItemChatAdapter.MyViewHolder>() {

    /**
     * Optional; when null, finished image loads are not reported to anyone.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        // Holders are reused, so the load started for this holder's previous item is cleared
        // first; otherwise that image could arrive later and resize or fill this row.
        holder.imageTarget?.let { Glide.with(context).clear(it) }
        holder.imageTarget = null
        // A message with neither text nor image is hidden rather than removed, so the item count
        // and positions still match list.
        if (item.content.isNullOrEmpty() && item.image.isNullOrEmpty()) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE

        if (item.createdAt.isNullOrEmpty()) {
            holder.textDate.visibility = View.GONE
        } else {
            holder.textDate.text = item.createdAt
            holder.textDate.visibility = View.VISIBLE
        }

        if (item.content.isNullOrEmpty()) {
            holder.textMessage.visibility = View.GONE
        } else {
            holder.textMessage.text = item.content
            holder.textMessage.visibility = View.VISIBLE
        }

        // type must be non-null here or this throws. An admin sees type 1 on the right; any other
        // viewer sees every type except 1 on the right, so the two views mirror each other.
        val isRight: Boolean = if (isAdmin) {
            item.type!! == 1
        } else {
            item.type!! != 1
        }

        if (isRight) {
            holder.layoutContent.background = ContextCompat.getDrawable(
                context, R.drawable.bg_layout_voucher_chat_right
            )
            holder.layoutRoot.gravity = Gravity.END
            holder.layoutContent.gravity = Gravity.END
            // Right-side rows get the dimen_50 inset on the left, and the other three sides copy
            // layoutContent's current padding; the left branch mirrors this with the inset on the
            // right.
            holder.layoutRoot.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.dimen_50),
                holder.layoutContent.paddingTop,
                holder.layoutContent.paddingRight,
                holder.layoutContent.paddingBottom
            )
        } else {
            holder.layoutContent.background = ContextCompat.getDrawable(
                context, R.drawable.bg_item_chat_left
            )
            holder.layoutRoot.gravity = Gravity.START
            holder.layoutContent.gravity = Gravity.START
            holder.layoutRoot.setPadding(
                holder.layoutContent.paddingLeft,
                holder.layoutContent.paddingTop,
                context.resources.getDimensionPixelSize(R.dimen.dimen_50),
                holder.layoutContent.paddingBottom
            )
        }

        if (item.image.isNullOrEmpty()) {
            holder.imageThumbnail.visibility = View.GONE
        } else {
            holder.imageThumbnail.visibility = View.VISIBLE
            MyApplication.getInstance().loadImageNoPlaceHolderChat(
                context,
                item.image,
                object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // This cast throws if context is not an Activity.
                        val size = ScreenSize(context as Activity)

                        val layout = holder.imageThumbnail.layoutParams
                        // Only bitmap drawables are sized and shown; any other drawable leaves the
                        // view unchanged, though onLoadImgFinish is still called.
                        if (resource is BitmapDrawable) {
                            val bitmap = (resource as BitmapDrawable).bitmap
                            // Landscape images take 4/5 of the screen width and others take half,
                            // and the height keeps the aspect ratio in integer maths: on a 1080 px
                            // screen an 800x600 bitmap gets 864x648, while a 600x900 bitmap gets
                            // 540x810.
                            if (bitmap.height < bitmap.width) {
                                layout.width = 4 * size.width / 5
                            } else {
                                layout.width = size.width / 2
                            }
                            layout.height = bitmap.height * layout.width / bitmap.width
                            holder.imageThumbnail.layoutParams = layout
                            holder.imageThumbnail.setImageDrawable(resource)

                        }
                        // Fires for every ready resource, after the view has been resized when the
                        // resource is a bitmap.
                        onItemClickListener?.onLoadImgFinish()
                    }

                    // Left empty, so a cleared load leaves whatever drawable the view already
                    // shows.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                }.also { holder.imageTarget = it })

            // The click listener captures this bind's item, so each rebind replaces it with the
            // current message's photo.
            holder.imageThumbnail.setOnClickListener {
                val fragment = ImageZoomPagerDialog()
                val listImages: ArrayList<ItemPhoto> = ArrayList()
                listImages.add(
                    ItemPhoto(
                        item.userName,
                        item.image,
                        item.createdAt
                    )
                )

                val bundle = Bundle()
                // The list passes under the "data" key and holds only this message's photo, with
                // its sender name and time.
                bundle.putParcelableArrayList("data", listImages)
                fragment.arguments = bundle
                fragment.show(
                    (context as? FragmentActivity)?.supportFragmentManager!!, "ImageZoom"
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val layoutContent: LinearLayout = itemView.findViewById(R.id.layoutContent)
        val textTime: ImageView = itemView.findViewById(R.id.imageThumbnail)
        val textMessage: TextView = itemView.findViewById(R.id.textMessage)
        val textDate: TextView = itemView.findViewById(R.id.textDate)
        val imageThumbnail: ImageView = itemView.findViewById(R.id.imageThumbnail)
        /**
         * Target of the image load now bound to this holder, or null when the row has no image;
         * onBindViewHolder clears it before rebinding.
         */
        var imageTarget: CustomTarget<Drawable>? = null
    }

    interface OnItemClickListener {
        fun onClick(item: ItemConversation, position: Int)
        /**
         * Called each time an image resource is ready.
         */
        fun onLoadImgFinish()
    }

}
