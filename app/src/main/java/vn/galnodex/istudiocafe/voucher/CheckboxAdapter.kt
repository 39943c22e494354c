/*
 * Shows a list of ItemBaseCategory rows as either checkboxes or radio buttons, chosen once for the
 * whole list by style. onCreateViewHolder inflates the layout for that style, and each holder's
 * init rounds the row's corners and attaches its listener. onBindViewHolder copies the name and
 * isChecked from the item into the row. A checkbox toggle writes the new state back into the item
 * before calling onItemClickListener, while a radio click only reports the item and leaves its
 * isChecked unchanged.
 */
package vn.galnodex.istudiocafe.voucher

import android.app.Activity
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import vn.galnodex.istudiocafe.R

/**
 * style picks the row kind for the whole list. Any value other than STYLE_CHECKBOX gives radio
 * buttons.
 */
class CheckboxAdapter(
    val activity: Activity,
    val itemList: ArrayList<ItemBaseCategory>,
    val style: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val STYLE_CHECKBOX = 1
        val STYLE_RADIO_BUTTON = 2
    }

    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Every position returns the same type, so RecyclerView never mixes holder kinds within one
     * list.
     */
    override fun getItemViewType(position: Int): Int {
        return style
    }

    /**
     * Does nothing, so rows keep the sizes set in their layouts.
     */
    fun initViewSize(viewType: Int) {

    }

    /**
     * Has an effect only under StaggeredGridLayoutManager. Other layout params are left as they
     * are.
     */
    fun setFullSpan(view: View, isFullSpan: Boolean) {
        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        initViewSize(viewType)
        return when (viewType) {
            STYLE_CHECKBOX -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_checkbox, parent, false)
                setFullSpan(view, false)
                CheckboxViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_radiobutton, parent, false)
                setFullSpan(view, false)
                RadioButtonViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = itemList[position]
        if (holder is CheckboxViewHolder) {
            bindDataCheckboxView(holder, category, position)
        } else if (holder is RadioButtonViewHolder) {
            bindDataRadioButtonView(holder, category, position)
        }
    }

    fun bindDataCheckboxView(
        holder: CheckboxViewHolder,
        itemObj: ItemBaseCategory,
        position: Int
    ) {
        holder.checkbox.text = itemObj.name
        // isBinding is raised around the programmatic isChecked update so the holder's change
        // listener ignores it. Without it, binding a recycled row whose old state differs would
        // write to the item and fire onItemClickListener with no user action.
        holder.isBinding = true
        holder.checkbox.isChecked = itemObj.isChecked
        holder.isBinding = false
    }

    fun bindDataRadioButtonView(
        holder: RadioButtonViewHolder,
        itemObj: ItemBaseCategory,
        position: Int
    ) {
        holder.checkbox.text = itemObj.name
        // No guard is needed here because this holder listens for clicks, and setting isChecked
        // from code does not trigger a click.
        holder.checkbox.isChecked = itemObj.isChecked
    }

    inner class CheckboxViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        /**
         * Is true only while bindDataCheckboxView is setting isChecked.
         */
        var isBinding = false

        init {
            setRound(itemView)
            checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isBinding || adapterPosition == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
                // The item is updated before the callback, so the listener already sees the new
                // isChecked value.
                itemList[adapterPosition].isChecked = isChecked
                onItemClickListener?.onClick(itemList[adapterPosition], adapterPosition)
            }
        }
    }

    fun setRound(view: View) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The radius and the view's size are read each time the outline is requested, so
                // the rounding follows later size changes.
                val radius = activity.resources.getDimensionPixelSize(R.dimen.dimen_5) * 1f
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        view.clipToOutline = true
    }

    inner class RadioButtonViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val checkbox: RadioButton = itemView.findViewById(R.id.radioButton)

        init {
            setRound(itemView)
            // Uses a click rather than a checked change. This path does not write isChecked back
            // to the item, unlike the checkbox.
            checkbox.setOnClickListener {
                // The position is read at click time, so the item passed matches where the row
                // currently sits.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[adapterPosition], adapterPosition)
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemBaseCategory, position: Int)
    }
}
