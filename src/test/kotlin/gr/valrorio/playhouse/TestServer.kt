package gr.valrorio.playhouse

import android.os.Looper
import loyaltyserver.LoyaltyServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** The server replacement of stubs/, started once, and the setting that points the app at it. */
object TestServer {
    val server: LoyaltyServer by lazy {
        val started = LoyaltyServer(Paths.get("stubs/server"))
        val port = started.start(0)
        System.setProperty("playhouse.server", "http://127.0.0.1:$port")
        started
    }

    /** Runs the main looper until the condition holds: Volley and Picasso answer on it. */
    fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue("timed out", condition())
    }
}
