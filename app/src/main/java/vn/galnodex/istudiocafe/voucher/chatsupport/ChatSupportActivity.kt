/*
 * Hosts the chat-support screens in one container. A fresh launch shows a conversation when the
 * intent carries extras, and the support list otherwise. Later screens are added on top through
 * the back stack by showFragment, and currentFragment tracks the last one shown so that
 * conversation updates reach it. Back-stack changes and activity results are passed on to every
 * fragment the manager holds.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity

class ChatSupportActivity : BaseActivity() {
    /**
     * Holds the last fragment shown or, after recreation, the one found in the container;
     * updateConversion depends on it.
     */
    var currentFragment: Fragment? = null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_tt)
        supportFragmentManager.addOnBackStackChangedListener(listener)
        initUI()
        // A restored activity already gets its fragments back from the manager, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            initData()
        } else {
            currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        }
    }

    fun initData() {
        var fragment: Fragment
        val extras = intent.extras
        // Any extras, even unrelated ones, select the conversation screen and become its
        // arguments.
        if (null != extras) {
            fragment = ChatConversationFragment()
            fragment.arguments = extras
        } else {
            fragment = ChatSupportFragment()
        }
        currentFragment = fragment
        val fgTransaction = supportFragmentManager.beginTransaction()
        fgTransaction.add(R.id.container, fragment)
        fgTransaction.commit()
    }

    /**
     * Whenever the back stack changes, onResume is called by hand on every fragment the manager
     * holds, the lower ones included.
     */
    val listener: FragmentManager.OnBackStackChangedListener
        get() = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val fragmentManga = supportFragmentManager.fragments
                val count = fragmentManga.size
                if (count > 0) {
                    for (i in 0 until count) {
                        fragmentManga[i].onResume()
                    }
                }
            }
        }

    /**
     * Closes the activity when asked to or when nothing is stacked, as on the first screen;
     * otherwise pops only the top screen.
     */
    fun goBack(isFinish: Boolean) {
        if (isFinish || supportFragmentManager.backStackEntryCount == 0) {
            finish();
        } else {
            supportFragmentManager.popBackStack();
        }
    }

    /**
     * Results go to every held fragment, not just the one that started the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragmentManga = supportFragmentManager.fragments
        val count = fragmentManga.size

        if (count > 0) {
            for (i in 0 until count) {
                fragmentManga[i].onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    fun initUI() {

    }

    fun showFragment(fragment: Fragment) {
        currentFragment = fragment
        val fgTransaction = supportFragmentManager.beginTransaction()
        fgTransaction.setCustomAnimations(R.anim.fragment_right_to_left, R.anim.fragment_right_to_left_exit, R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        // Uses add rather than replace, so earlier screens stay in the container under the new one
        // until it is popped.
        fgTransaction.addToBackStack("");
        fgTransaction.add(R.id.container, fragment);
        fgTransaction.commit()
    }

    fun showChatConversationFragment(item: ItemConversation?) {
        val chatDetailFragment = ChatConversationFragment()
        val bundle = Bundle()
        // The item travels as a Parcelable under the "data" key and may be null.
        bundle.putParcelable("data", item)
        chatDetailFragment.arguments = bundle
        showFragment(chatDetailFragment)
    }

    fun updateConversion(item: ItemConversation?) {
        val currentFragment = currentFragment
        // Reaches the screen only if the last one shown is a conversation; otherwise the item is
        // dropped.
        if(currentFragment is ChatConversationFragment) {
            currentFragment.updateUI(item)
        }
    }
}
