package vn.galnodex.istudiocafe.activity.user

import vn.galnodex.istudiocafe.activity.BaseActivity

/**
 * The account screens' own host type: TabPersonFragment shows its back button inside it.
 */
open class UserActivity : BaseActivity()
