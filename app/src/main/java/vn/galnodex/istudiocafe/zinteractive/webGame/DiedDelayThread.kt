/*
 * Background thread that sleeps timeDelay milliseconds, then calls stopExport(false) on the
 * fragment.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

class DiedDelayThread(private val timeDelay: Long,private val fragment: WebGameFragment) : Thread() {
    override fun run() {
        sleep(timeDelay)
        fragment.stopExport(false)
        super.run()
    }
}
