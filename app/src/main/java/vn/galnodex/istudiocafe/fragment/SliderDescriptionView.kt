package vn.galnodex.istudiocafe.fragment

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.util.MySliderView

/**
 * Slider view that keeps MySliderView's layout but clears every child of the description layout
 * and makes its background transparent. As a result, slides appear without a caption area.
 */
class SliderDescriptionView(activity: FragmentActivity) : MySliderView(activity) {
    override fun getView(): View {
        val customView = super.getView()
        val descriptionLayout = customView.findViewById<LinearLayout>(R.id.glide_slider_description_layout)
        descriptionLayout.removeAllViews()
        descriptionLayout.setBackgroundColor(Color.TRANSPARENT)
        return customView
    }
}
