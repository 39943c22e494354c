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

/**
 * A gallery item ("data", an ItemNews) opened as zoomable photo pages in a bottom sheet.
 */
class ImageZoomPagerBottomSheetDialog : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val item = requireArguments().getParcelable<ItemNews>("data")
        val photos = listOf(ItemPhoto(item?.name, item?.image, item?.time))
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
