/*
 * Sleeps for the given delay on its own thread, then calls the fragment's stopExport with false.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

class DiedTimerThread constructor(
    private val timeDelay: Long,
    private val fragment: WebGameOfflineFragment,
) : Thread() {

    override fun run() {
        sleep(timeDelay)
        fragment.stopExport(false)
        super.run()
    }
}
