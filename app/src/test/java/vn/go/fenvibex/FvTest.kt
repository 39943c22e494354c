/*
 * Base for the utility-library tests: it fakes the backend with an OkHttp MockWebServer, opens a
 * fragment in an online host activity, and drives the main looper until a condition holds. A test
 * fills routes and calls startServer, which points the istudio.server system property at the
 * server. It then calls open and waitUntil or waitFor, and stopServer runs after each test. Every
 * request is recorded in requests, and each route's value is placed as raw JSON into a fixed
 * success envelope.
 */
package vn.go.fenvibex

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Host activity, a connected network, and the utility backend answered from [routes] (path after AppUtil/ → result JSON). */
abstract class FvTest {
    protected val routes = HashMap<String, String>()
    private var server: MockWebServer? = null
    protected val requests = ArrayList<RecordedRequest>()

    protected fun startServer() {
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    // Worked case: a request to /AppUtil/menu.php looks up routes["menu.php"]; a
                    // path without a route gets a 404.
                    val path = request.requestUrl!!.encodedPath.substringAfter("/AppUtil/")
                    val result = routes[path] ?: return MockResponse().setResponseCode(404)
                    // The route value is inserted unquoted, so it must itself be valid JSON, such
                    // as an array or object.
                    return MockResponse().setBody("{\"status\":200,\"msg\":\"ok\",\"result\":$result}")
                }
            }
            start()
        }
        // The server's base URL is published without its trailing slash; stopServer clears it
        // again.
        System.setProperty("istudio.server", server!!.url("/").toString().trimEnd('/'))
    }

    @After
    fun stopServer() {
        System.clearProperty("istudio.server")
        // The server stays null when a test never calls startServer, hence the safe call.
        server?.shutdown()
    }

    protected val context: Context get() = RuntimeEnvironment.getApplication()

    /** An activity with one container, online, the given fragment added into it. */
    protected fun open(fragment: Fragment): AppCompatActivity {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reporting a Wi-Fi transport on the active network makes the host look online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = CONTAINER })
        // commitNow attaches the fragment synchronously, so its view exists when open returns.
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        return activity
    }

    /** Runs the main looper (and time) until [done] holds, waiting for the server thread too. */
    fun waitUntil(done: () -> Boolean) {
        // Up to 200 rounds, each advancing the looper clock 50 ms and sleeping 10 ms of real time:
        // about 10 s of looper time before failing. The real sleep gives the server thread time to
        // answer.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    protected fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    /** Every fragment of the activity, nested ones included. */
    fun fragments(activity: FragmentActivity): List<Fragment> {
        // Depth-first with each parent before its children, so waitFor's last match is the final
        // one in this order.
        fun walk(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { walk(it) }
        return activity.supportFragmentManager.fragments.flatMap { walk(it) }
    }

    /** Waits until a fragment of type T has its view, and returns the newest one. */
    inline fun <reified T : Fragment> waitFor(activity: FragmentActivity): T {
        waitUntil { fragments(activity).any { it is T && it.view != null } }
        return fragments(activity).last { it is T } as T
    }

    companion object {
        const val CONTAINER = 0x7f7f0001
    }
}
