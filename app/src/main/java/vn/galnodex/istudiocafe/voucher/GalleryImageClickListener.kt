/*
 * Opens a zoomable image pager dialog when a slide image is tapped. It passes every gallery URL,
 * not just the tapped one, as photos under the "data" argument.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Bundle
import vn.galnodex.interactive.slideImage.SlideImageAdapter
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.fragment.ImageZoomPagerDialog
import vn.galnodex.istudiocafe.model.ItemPhoto

class GalleryImageClickListener(private val galeryArrayString: Array<String>, private val fragment: UseVoucherFragment)  : SlideImageAdapter.OnClickItemListener{
    override fun onClick(urlImage: String, position: Int) {
        val dialog = ImageZoomPagerDialog()
        val imageList = ArrayList<ItemPhoto>()

        // Each URL becomes a photo with the same box_guide caption and an empty third value.
        for (i in galeryArrayString) {
            val item = ItemPhoto(fragment.requireContext().getString(R.string.box_guide), i, "")
            imageList.add(item)
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList("data", imageList)
        dialog.arguments = bundle
        dialog.show(fragment.childFragmentManager, "ImageZoom")
    }
}
