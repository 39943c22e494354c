/*
 * Callbacks for lifecycle-style events: view created, resume, stop and pause.
 */
package vn.galnodex.istudiocafe.listener

interface OnShowListener {
    fun onViewCreated()
    fun onResume()
    fun onStop()
    fun onPause()
}
