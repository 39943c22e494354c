/*
 * Renders a list of ItemMessage entries as chat-style rows in a RecyclerView, picking each row's
 * content from the item's service string. getItemViewType returns the position, so
 * onCreateViewHolder inflates item_message_interactive into a FrameViewHolder per position.
 * onBindViewHolder guards the index and hands the item to bindDataFrameView. That method first
 * resets visibility and then fills the avatar, time and an HTML message with a coloured prefix.
 * Sender names are HTML-escaped before they go into the prefix, while message bodies are appended
 * as they arrive.
 */
package vn.galnodex.istudiocafe.zinteractive.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.istudiocafe.R

/**
 * itemList is read by reference on every bind and in getItemCount, so changes to it appear only
 * after the caller notifies the adapter.
 */
class ItemMessageAdapter(val context: Context, val itemList: ArrayList<ItemMessage>, val type: Int,
                         val style: Int, val numberColumn: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var imageHeight: Int = 0
    var imageWidth: Int = 0

    /**
     * Because every position is its own view type, a holder is only ever reused for the same
     * position; with 50 items RecyclerView sees 50 distinct view types.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Caches the view lookups for one inflated row so that binding does not repeat findViewById.
     */
    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textTime: TextView = itemView.findViewById(R.id.textTime)
        val textDate: TextView = itemView.findViewById(R.id.textDate)
        val textMessage: TextView = itemView.findViewById(R.id.textMessage)
        val layoutMessage: ConstraintLayout = itemView.findViewById(R.id.layoutMessage)
        val layoutDate: RelativeLayout = itemView.findViewById(R.id.layoutDate)
        val imageGit: ImageView = itemView.findViewById(R.id.imageGit)
    }

    /**
     * Called from onCreateViewHolder with the view type, which equals the adapter position here.
     */
    fun initViewSize(viewType: Int) {

    }

    /**
     * Null becomes an empty string, and characters such as < and & become entities, so a name like
     * "Tom & Jerry" is shown literally as text rather than parsed as markup.
     */
    private fun escapeHtml(text: String?): String {
        return TextUtils.htmlEncode(text ?: "")
    }
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Callback contract that receives the clicked ItemMessage together with its adapter position.
     */
    interface OnItemClickListener{
        fun onClick(itemObject: ItemMessage, position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val view: View
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so that layout params resolve.
        view = layoutInflater.inflate(R.layout.item_message_interactive, parent, false)
        return FrameViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end of itemList leaves the holder untouched instead of throwing.
        if (position >= itemList.size)
            return
        val itemObj = itemList[position]
        if (holder is FrameViewHolder) {
            bindDataFrameView(holder , itemObj, position)
        }
    }

    /**
     * The root is made visible and the gift image hidden on every bind, so a holder's earlier
     * state does not carry over; later branches then turn on only what they need.
     */
    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemMessage, position: Int) {
        holder.layoutRoot.visibility = View.VISIBLE
        holder.imageGit.visibility = View.GONE
        // Messages containing a gift emoji are shown highlighted
        if (itemObj.message?.contains("🎁") == true){
            holder.layoutMessage.isSelected = true
        }else{
            holder.layoutMessage.isSelected = false
        }
        // TIME rows show only the date strip, and all other rows show the message bubble. An
        // unknown service is hidden entirely by the else branch below.
        if (itemObj.service == "TIME") {
            holder.layoutDate.visibility = View.VISIBLE
            holder.layoutMessage.visibility = View.GONE
        } else {
            holder.layoutDate.visibility = View.GONE
            holder.layoutMessage.visibility = View.VISIBLE
        }
        // Every message branch loads a circular avatar with a default drawable, formats lastUpdate
        // as the time, and prefixes the body with a label coloured #33c9dc.
        when(itemObj.service) {
            "EMOTION" -> {
                holder.layoutMessage.visibility = View.VISIBLE
                AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                // Only the sender name is escaped; itemObj.message is concatenated unchanged, so
                // any markup in it reaches setHtmlTextView.
                val htmlMessage = AppUtils.getStringHtmlColor("(${escapeHtml(itemObj.userFullname)}): ","#33c9dc") + itemObj.message
                AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
                // Only the first element of the parsed data array is read. When its "filename" is
                // non-empty, that image is loaded and shown, and otherwise imageGit stays hidden
                // from the reset above.
                JsonParserUtil.getJsonArray(itemObj.data)?.let {
                    val jsonObject = JsonParserUtil.getJsonObject(it[0].toString())
                    val imageUrl = JsonParserUtil.getString(jsonObject, "filename")
                    if (!imageUrl.isNullOrEmpty()) {
                        AppUtils.loadImage(context, holder.imageGit, imageUrl)
                        holder.imageGit.visibility = View.VISIBLE
                    }
                }
            }
            "SPIN" -> {
                holder.layoutMessage.visibility = View.VISIBLE
                AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                // A data value of exactly "DIEMDANH" selects the roll-call label. A null or any
                // other value selects the lucky-wheel label.
                val title = if (itemObj.data != null && itemObj.data == "DIEMDANH")
                    "(Điểm danh): " else "(Vòng quay may mắn): "
                holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                val htmlMessage = AppUtils.getStringHtmlColor(title, "#33c9dc") + itemObj.message
                AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
            }
            "VOTE2" -> {
                holder.layoutMessage.visibility = View.VISIBLE
                AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                val htmlMessage = AppUtils.getStringHtmlColor("(Bình chọn): ", "#33c9dc") + itemObj.message
                AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
            }
            "DIEMDANH" -> {
                holder.layoutMessage.visibility = View.VISIBLE
                AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                val htmlMessage = AppUtils.getStringHtmlColor("(Điểm danh): ", "#33c9dc") + itemObj.message
                AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
            }
            "CHAT" -> {
                holder.layoutMessage.visibility = View.VISIBLE
                AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                val htmlMessage = AppUtils.getStringHtmlColor("(${escapeHtml(itemObj.userFullname)}): ", "#33c9dc") + itemObj.message
                AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
            }
            "IQ" -> {
                // Only the keys IQ-MESSAGE and PLAYER-ANSWER fill the row. With any other key the
                // bubble stays visible, but its avatar, time and text are not rewritten on this
                // bind.
                if (itemObj.key == "IQ-MESSAGE")  {
                    holder.layoutMessage.visibility = View.VISIBLE
                    AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                    holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                    // For IQ-MESSAGE the escaped note serves as the name label, and the body comes
                    // from message.
                    val htmlMessage = AppUtils.getStringHtmlColor("(${escapeHtml(itemObj.note)}): ", "#33c9dc") + itemObj.message
                    AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
                }else if (itemObj.key == "PLAYER-ANSWER") {
                    holder.layoutMessage.visibility = View.VISIBLE
                    AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                    holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                    // For PLAYER-ANSWER the body comes from note rather than message, and note is
                    // not escaped here.
                    val htmlMessage = AppUtils.getStringHtmlColor("(Thử thách IQ): ", "#33c9dc") + itemObj.note
                    AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
                }
            }
            "BID" -> {
                holder.layoutMessage.visibility = View.VISIBLE
                AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                // The note wins when it is non-blank after trimming; a note of "  " or null falls
                // back to userFullname.
                val name = if(itemObj.note?.trim()?.isNotEmpty() == true) itemObj.note else itemObj.userFullname
                val htmlMessage = AppUtils.getStringHtmlColor("(${escapeHtml(name)}): ","#33c9dc") + itemObj.message
                AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
            }
            "DOANGIA" -> {
                holder.layoutMessage.visibility = View.VISIBLE
                AppUtils.loadImageCircle(context, holder.imgAvatar, itemObj.avatar, R.drawable.ic_avatar_interactive)
                holder.textTime.text = AppUtils.getTimeString(itemObj.lastUpdate)
                val htmlMessage = AppUtils.getStringHtmlColor("(Game đoán giá): ","#33c9dc") + itemObj.message
                AppUtils.setHtmlTextView(htmlMessage, holder.textMessage)
            }
            "TIME" -> {
                holder.layoutDate.visibility = View.VISIBLE
                // Date rows fill only textDate; avatar, time and message fields are left as they
                // were.
                holder.textDate.text = AppUtils.getDateString(context, itemObj.lastUpdate)
            }
            else -> {
                // Unrecognised services still occupy a position in the list, but their whole row
                // is hidden.
                holder.layoutRoot.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        // The count includes hidden rows and TIME rows, because it is simply the size of itemList.
        return itemList.size
    }
}
