/*
 * Open base activity class that adds no behavior of its own to AppCompatActivity.
 */
package vn.go.fenvibex.activity

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

}
