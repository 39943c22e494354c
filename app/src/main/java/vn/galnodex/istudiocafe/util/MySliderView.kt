/*
 * Slider item for the Glide slider library. It inflates my_slider_view, sets the description text
 * from the slide and passes the root and image views to the base class's bindEventAndShow.
 */
package vn.galnodex.istudiocafe.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.glide.slider.library.slidertypes.BaseSliderView
import vn.galnodex.istudiocafe.R

open class MySliderView(context: Context) : BaseSliderView(context) {
    override fun getView(): View {
        val v: View =
            LayoutInflater.from(context).inflate(R.layout.my_slider_view, null)
        val target = v.findViewById<AppCompatImageView>(R.id.glide_slider_image)
        val description: AppCompatTextView = v.findViewById(R.id.glide_slider_description)
        // When getDescription() returns null, setText shows empty text.
        description.text = getDescription()
        bindEventAndShow(v, target)
        return v
    }


}
