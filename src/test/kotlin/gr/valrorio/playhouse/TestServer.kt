package gr.valrorio.playhouse

import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import loyaltyserver.LoyaltyServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration

/** The server replacement of stubs/, started once, and the setting that points the app at it. */
object TestServer {
    val server: LoyaltyServer by lazy {
        val started = LoyaltyServer(Paths.get("stubs/server"))
        address = "http://127.0.0.1:" + started.start(0)
        System.setProperty("playhouse.server", address)
        started
    }
    lateinit var address: String

    /** Starts the server if needed and points the app at it. */
    fun use(): LoyaltyServer {
        val started = server
        System.setProperty("playhouse.server", address)
        return started
    }

    fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    fun storeMember(code: String, mobile: String) {
        prefs().edit().putString("userbarcode", code).putString("barcode", code).putString("mobile", mobile).commit()
    }

    /** Runs the main looper and the clock until the condition holds: Volley and Picasso answer on it. */
    fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue("timed out", condition())
    }

    /** The views of a type below root, in layout order. */
    fun <T : View> viewsOf(type: Class<T>, root: View): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root))
        root is ViewGroup -> (0 until root.childCount).flatMap { viewsOf(type, root.getChildAt(it)) }
        else -> emptyList()
    }

    /** A finger's tap on a row of a list, as RecyclerTouchListener sees it. */
    fun tapRow(list: View, row: View) {
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
