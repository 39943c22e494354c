/*
 * Callback contract with two methods named after the fragment lifecycle calls onResume and
 * onDetach.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

interface FragmentCallBackListenner {
    fun onResume();
    fun onDetach();
}
