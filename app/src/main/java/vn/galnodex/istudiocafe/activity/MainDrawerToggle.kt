/*
 * Ties a drawer toggle to the main activity. The given view is cast to DrawerLayout, so any other
 * view throws. app_name serves as both accessibility string, and the open and close callbacks only
 * call super.
 */
package vn.galnodex.istudiocafe.activity

import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import vn.galnodex.istudiocafe.R

class MainDrawerToggle internal constructor(activity: MainActivity, view: View) : ActionBarDrawerToggle(activity, view as DrawerLayout, R.string.app_name, R.string.app_name){
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
    }

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
    }
}
