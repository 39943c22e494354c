/*
 * Supplies a ViewPager with one ImageView page per URL in the list, loads each image with Glide
 * and reports taps through an optional listener. The pager calls instantiateItem to build and
 * attach a page and destroyItem to detach it. The ImageView returned by instantiateItem is itself
 * the page key that isViewFromObject compares against.
 */
package vn.galnodex.interactive.slideImage

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

class SlideImageAdapter(
    private val mContext: Context,
    private val mImageList: ArrayList<String>
) :
    PagerAdapter() {

    interface OnClickItemListener {
        fun onClick(urlImage: String, position: Int)
    }

    var onClickItemListener: OnClickItemListener? = null

    override fun getCount(): Int {
        return mImageList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view.equals(obj)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(mContext)
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.setBackgroundColor(Color.parseColor("#00000000"))
        Glide.with(mContext)
            .load(mImageList[position])
            .into(view)


        container.addView(view, 0)
        view.setOnClickListener {
            // The listener is read when the tap happens, so it can be set or replaced after pages
            // are built.
            onClickItemListener?.onClick(mImageList[position], position)
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ImageView)
    }

}
