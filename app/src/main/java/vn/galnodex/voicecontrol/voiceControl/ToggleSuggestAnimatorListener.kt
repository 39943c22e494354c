/*
 * Refreshes the fragment's suggestion adapter when the suggestion area's height animation
 * finishes.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.animation.Animator

class ToggleSuggestAnimatorListener(
    private val heightChange: Int,
    private val fragment: VoiceControlFragment,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        // Only a growing height (positive change) refreshes the list, while a zero or shrinking
        // change skips it.
        if (heightChange > 0) {
            fragment.adapter?.notifyDataSetChanged()
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }


}
