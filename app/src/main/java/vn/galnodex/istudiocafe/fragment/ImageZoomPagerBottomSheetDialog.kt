package vn.galnodex.istudiocafe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemPhoto
import vn.galnodex.istudiocafe.util.JsonParser

/**
 * A gallery item ("data", an ItemNews) opened as zoomable photo pages in a bottom sheet, one a
 * gallery image.
 */
class ImageZoomPagerBottomSheetDialog : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val item = requireArguments().getParcelable<ItemNews>("data")
        // One page a gallery image ("gallery", a JSON array of image links), else the main image.
        val gallery = if (item?.gallery.isNullOrEmpty()) null else JsonParser.getJsonArray(item?.gallery)
        val photos = if (gallery == null || gallery.length() == 0) listOf(ItemPhoto(item?.name, item?.image, item?.time))
        else (0 until gallery.length()).map { ItemPhoto(item?.name, gallery.optString(it), item?.time) }
        val viewPager = ViewPager2(requireContext())
        viewPager.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.displayMetrics.heightPixels)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = photos.size

            override fun createFragment(position: Int): Fragment = ImageZoomFragment().apply {
                arguments = Bundle().apply { putParcelable("data", photos[position]) }
            }
        }
        return viewPager
    }
}
