/*
 * Shows a single ItemPhoto passed in the arguments under "data". Its title and time fill two text
 * views and its image is loaded through MyApplication.loadImage into a zoomable TouchImageView.
 * initData runs from onViewCreated, so the view already exists when it is called, and resetZoom
 * lets a caller restore the image's default zoom.
 */
package vn.galnodex.istudiocafe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ortiz.touchview.TouchImageView

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemPhoto

class ImageZoomFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_zoom_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    fun initData() {
        arguments?.let {
            // Missing arguments or a missing "data" parcel return silently, leaving the inflated
            // views unfilled.
            val item = it.getParcelable<ItemPhoto>("data") ?: return
            (view?.findViewById<View>(R.id.textDescription) as TextView).text = item.title
            (view?.findViewById<View>(R.id.textTime) as TextView).text = item.time
            MyApplication.getInstance().loadImage(activity, view?.findViewById<ImageView>(R.id.imageView), item.image)
        }
    }

    /**
     * The cast requires R.id.imageView in this layout to be a TouchImageView and the fragment's
     * view to be created.
     */
    fun resetZoom() {
        (view?.findViewById<View>(R.id.imageView) as TouchImageView).resetZoom()
    }
}
