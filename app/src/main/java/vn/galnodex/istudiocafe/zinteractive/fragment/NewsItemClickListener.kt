/*
 * Routes news list taps to the host fragment's activity. Item and order taps open detail screens
 * after a 200 ms delay on the main thread, share goes straight to BaseActivity, and long and
 * comment taps do nothing.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.adapter.NewsAdapter
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.util.GeneralUtils

internal class NewsItemClickListener(private val interactiveFragment: InteractiveFragment) : NewsAdapter.OnItemClickListener {

    override fun onClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder) {
        // The activity is read when the delayed task runs, not at tap time.
        Handler(Looper.getMainLooper()).postDelayed({
            GeneralUtils.goDetailNewsActivity(interactiveFragment.activity, itemObject)
        }, 200)
    }

    override fun onLongClick(itemObject: ItemNews, position: Int, view: View) {

    }

    /**
     * Needs an attached fragment whose activity is a BaseActivity, or the !! or the cast throws.
     */
    override fun onShareClick(itemObject: ItemNews, position: Int) {
        (interactiveFragment.activity!! as BaseActivity).shareApp(itemObject)
    }

    override fun onOrderClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder) {
        // A missing or non-BaseActivity activity makes this a silent no-op.
        Handler(Looper.getMainLooper()).postDelayed({
            (interactiveFragment.activity as? BaseActivity)?.goDetailProductActivity(itemObject, holder)
        }, 200)
    }

    override fun onCommentClick(itemObject: ItemNews, position: Int) {}
}
