/*
 * Hosts MainInteractiveFragment in R.id.frameLayout. It reuses the instance the fragment manager
 * restored, or adds a new one with "APP_ID" set to ConstantTT.CHANEL_ID. Once the fragment reports
 * that its view is created, the activity asks it to checkRefresh. Activity results are forwarded
 * to every attached fragment, and the back key is offered to the fragment first.
 */
package vn.galnodex.istudiocafe.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.fragment.MainInteractiveFragment
import vn.galnodex.istudiocafe.listener.OnCreateViewListener
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT

class InteractiveActivity : FragmentActivity() {
    var mainInteractiveFragment: MainInteractiveFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interactive)
        init()
    }

    private fun init() {
        // After recreation the fragment manager has already re-added the fragment, so adding
        // another would stack two in the same container.
        val restored = supportFragmentManager.findFragmentById(R.id.frameLayout) as? MainInteractiveFragment
        if (restored != null) {
            mainInteractiveFragment = restored
        } else {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            mainInteractiveFragment = MainInteractiveFragment()
            val bundle = Bundle()
            bundle.putString("APP_ID", ConstantTT.CHANEL_ID)
            mainInteractiveFragment!!.arguments = bundle
            fragmentTransaction.add(findViewById<FrameLayout>(R.id.frameLayout).id, mainInteractiveFragment!!)
            // The add runs at once rather than being queued, and it does not throw if state has
            // already been saved.
            fragmentTransaction.commitNowAllowingStateLoss()
        }

        // Set on both branches, so a restored fragment also gets a callback that goes through this
        // activity's current reference.
        mainInteractiveFragment?.onCreateViewListener = object : OnCreateViewListener {
            override fun onCreated() {
                mainInteractiveFragment?.checkRefresh()
            }
        }
    }

    /**
     * Passes the result to each fragment held by this activity's fragment manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        if (fragments.size > 0) {
            for (f in fragments) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {
        // When canBack() returns true the fragment has handled the key and the activity stays;
        // otherwise the default back behaviour runs.
        if (mainInteractiveFragment != null && mainInteractiveFragment!!.canBack()) {
            return
        }
        super.onBackPressed()
    }
}
