/*
 * Shows a result effect in a transparent, undimmed bottom-sheet dialog: a Lottie firework with an
 * optional HTML message, the firework plus an animated icon, or a sad-face icon. onViewCreated
 * sets up the sheet for when it is shown, marks the view as created, notifies
 * onShowDismissListener and calls checkRefresh, which runs initUI, initData and initControl in
 * that order. initData reads "message", "type" and "height" from the saved state or the arguments
 * and picks a show method by type. The dialog closes on a tap on the firework view, at the end of
 * the Lottie animation, or 5 seconds after the icon effects start, and onDismiss reports this to
 * the listener.
 */
package vn.galnodex.interactive.fragment

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class EffectFragment : BottomSheetDialogFragment() {
    /**
     * Values for the "type" entry that initData compares against; any other value, including 0
     * when the key is missing, shows no effect.
     */
    companion object {
        val TYPE_EFFECT_WIN_ICON = 1
        val TYPE_EFFECT_WIN = 2
        val TYPE_EFFECT_FALSE = 3
    }
    /**
     * Set only inside the show listener, so it stays null until the dialog has actually been
     * shown.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_firework, container, false)
    }

    var onShowDismissListener: OnShowDismissListener? = null
    var savedInstanceState: Bundle? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.savedInstanceState = savedInstanceState
        // A touch outside the sheet cancels it, which also leads to onDismiss and the listener
        // callback.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setOnShowListener { dialog: DialogInterface? ->
            bottomSheetDialog = dialog as BottomSheetDialog
            // Skipping the collapsed state and forcing STATE_EXPANDED opens the sheet at full
            // height, and a downward drag hides it instead of stopping half way.
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Clears the default background of the sheet's container so only the effect layout is
            // visible.
            bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet)
                ?.also { it.setBackgroundColor(Color.TRANSPARENT) }
        }
        // Has to be set before checkRefresh below, which otherwise reposts itself instead of
        // calling init.
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of 0 leaves the screen behind the sheet undimmed.
        dialog.window?.setDimAmount(0.0f)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Keep the dialog's system UI flags in line with the hosting activity
        try {
            // requireActivity throws when the fragment is not attached; the empty catch then
            // leaves the flags unchanged.
            dialog?.window?.decorView?.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility
        } catch (e: Exception) {
        }
    }

    var data: String? = null
    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the message under "message", the key initData reads; msg must already be set by
        // initData, since the !! throws while it is still null.
        outState.putString("message", msg!!)
        // Copies type and height from the arguments rather than from any restored bundle,
        // defaulting to 0 when there are no arguments.
        outState.putInt("type", arguments?.getInt("type") ?: 0)
        outState.putInt("height", arguments?.getInt("height") ?: 0)
        super.onSaveInstanceState(outState)
    }

    private var isViewCreated = false
    // Retries every 2 seconds until the view has been created, then initialises it
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 2000)
            return
        }
        init()
    }

    /**
     * The order matters: initData reads views that initUI has already sized, and initControl
     * registers its listeners after initData has started the animation.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {
        val p =
            requireView().findViewById<TextView>(R.id.textNotify).layoutParams as LinearLayout.LayoutParams
        // Makes the message four fifths of the screen width, for example 1080 px gives 1080 * 4 /
        // 5 = 864 px.
        p.width = ScreenSize(requireActivity() as Activity).width.times(4).div(5)
        requireView().findViewById<TextView>(R.id.textNotify).layoutParams = p
    }

    var msg: String? = null
    fun initData() {
        // A restored bundle takes priority over the arguments, so after recreation the values
        // written by onSaveInstanceState are used.
        val b = savedInstanceState ?: arguments
        // Throws a NullPointerException when neither bundle holds a "message" string.
        msg = b?.getString("message")!!

        // A height of 0 or less keeps the root layout size from the XML.
        if (b.getInt("height") > 0) {
            try {
                Loggers.e(
                    "BID",
                    "HeightBidMulti" + b.getInt("height")
                )
                val size =
                    requireView().findViewById<ConstraintLayout>(R.id.layoutRoot).layoutParams

                // Changes the existing layout params object in place; for example, height 600
                // gives a root of full width and 600 px.
                size?.width = ViewGroup.LayoutParams.MATCH_PARENT

                size?.height = b.getInt("height")
            } catch (e: Exception) {
            }
        }
        val type = b.getInt("type")

            if (type == TYPE_EFFECT_WIN) {
                showFirework(msg)
            } else if (type == TYPE_EFFECT_WIN_ICON) {
                showFireworkIcon(msg)
            } else if (type == TYPE_EFFECT_FALSE) {
                showFalse(msg)
            }


    }

    /**
     * Unlike the two icon effects, this one sets no timer, so the sheet closes only through
     * initControl's listeners or by the user.
     */
    fun showFirework(msg: String?) {
        if (msg.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textNotify).text =
                AppUtils.getHtmlFormat(msg)
        }

        // The view lookups are null-safe, so the effect is skipped quietly if the view is already
        // gone.
        view?.findViewById<LottieAnimationView>(R.id.animFirework)?.visibility = View.VISIBLE
        view?.findViewById<LottieAnimationView>(R.id.animFirework)?.playAnimation()
    }

    fun initControl() {
        // Tapping the animation closes the sheet early; exceptions from dismiss are ignored.
        requireView().findViewById<LottieAnimationView>(R.id.animFirework).setOnClickListener {
            try {
                dismiss()
            } catch (e: Exception) {
            }
        }
        view?.findViewById<LottieAnimationView>(R.id.animFirework)?.addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            // Closes the sheet when the firework finishes; the icon effects also have their own
            // 5-second timer, and whichever comes first closes it.
            override fun onAnimationEnd(animation: Animator?) {
                Loggers.e("Firework", "onAnimationEnd")
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
                Loggers.e("Firework", "onAnimationRepeat")
            }

        })
    }

    var anim: Animation? = null
    /**
     * Builds the shared icon animation once; the icon becomes visible only when the animation
     * starts.
     */
    private fun initAnim() {
        anim = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_result_iq)
        anim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                view?.findViewById<ImageView>(R.id.imgIcon)?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
    }

    fun showFireworkIcon(msg: String?) {
        // The animation is created lazily and reused by both icon effects.
        if (anim == null) {
            initAnim()
        }
        if (msg.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textNotify).text =
                AppUtils.getHtmlFormat(msg)
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
        }

        // The icon keeps its drawable from the layout here, while showFalse replaces it with the
        // sad face.
        view?.findViewById<ImageView>(R.id.imgIcon)?.startAnimation(anim)
        view?.findViewById<LottieAnimationView>(R.id.animFirework)?.visibility = View.VISIBLE
        view?.findViewById<LottieAnimationView>(R.id.animFirework)?.playAnimation()
        // Closes the sheet after 5000 ms, even if the Lottie animation is still playing.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                dismiss()
            } catch (e: Exception) {
            }
        }, 5000)
    }



    /**
     * Starts no Lottie animation, so the 5-second timer below is the only automatic way this
     * effect closes.
     */
    fun showFalse(msg: String?) {
        if (anim == null) {
            initAnim()
        }
        if (msg.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textNotify).text =
                AppUtils.getHtmlFormat(msg)
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
        }
        view?.findViewById<ImageView>(R.id.imgIcon)
            ?.setImageResource(R.drawable.icon_face_sad)
        view?.findViewById<ImageView>(R.id.imgIcon)?.startAnimation(anim)
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                dismiss()
            } catch (e: Exception) {
            }
        }, 5000)
    }

    /**
     * The listener is notified before the fragment's own dismiss handling runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }
}
