/*
 * Robolectric tests of the news screens. They cover the list filled from the server, a tap that
 * opens the item with its date and text, a tap on the image that opens the gallery, an item loaded
 * from a push id alone, and a server failure. Each test takes the next started intent from the
 * shadow and builds the next activity with it, so extras pass along as they do in the app.
 */
package gr.valrorio.playhouse

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import gr.valrorio.playhouse.Models.Nea
import gr.valrorio.playhouse.TestServer.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    init {
        TestServer.use()
    }

    @Test
    fun listShowsTheServersNewsAndATapOpensTheItem() {
        val list = Robolectric.buildActivity(NewsListActivity::class.java).setup().get()
        // childCount > 1 waits until at least two rows are laid out, because row 1 is read next.
        waitFor { list.recyclerView.adapter != null && list.recyclerView.childCount > 1 }

        assertEquals(3, list.recyclerView.adapter!!.itemCount)
        val row = list.recyclerView.getChildAt(1)
        assertEquals("Προσφορά Χριστουγέννων", row.findViewById<TextView>(R.id.name).text.toString())
        // The date is shown as day/month/year, with two digits each for day and month.
        assertEquals("01/12/2026", row.findViewById<TextView>(R.id.datename).text.toString())

        TestServer.tapRow(list.recyclerView, row)
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(NewsViewActivity::class.java.name, opened.component!!.className)

        val item = Robolectric.buildActivity(NewsViewActivity::class.java, opened).setup().get()
        assertEquals("Προσφορά Χριστουγέννων", item.titleTextView.text.toString())
        val body = item.descrTextView.text.toString()
        // Passing body as the message prints the whole text if the check fails.
        assertTrue(body, body.contains("01/12/2026") && body.contains("Διπλοί πόντοι") && body.contains("https://example.com/xmas"))

        item.imageView.performClick()
        val gallery = shadowOf(item).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        // The gallery receives the item's image as the first URL, and only the end of its path is
        // compared.
        assertTrue(gallery.getStringArrayListExtra("ePimagesarray")!![0].endsWith("/Images/News/news2.png"))
    }

    @Test
    fun itemIsFetchedByPushId() {
        val bundle = Bundle()
        bundle.putString("pushid", "3")
        // The push id sits in a Bundle under myBundle, the same extra shape the SMS screen is
        // started with.
        val intent = Intent().putExtra("myBundle", bundle)
        val item = Robolectric.buildActivity(NewsViewActivity::class.java, intent).setup().get()
        waitFor { item.titleTextView.text.isNotEmpty() }

        assertEquals("Νέο κατάστημα στη Θεσσαλονίκη", item.titleTextView.text.toString())
        // Only the id came in, so a matching title and id show that the item was fetched from the
        // server.
        assertEquals(3, item.item.newsID)
        assertTrue(item.descrTextView.text.toString().contains("15/01/2027"))
    }

    @Test
    fun serverErrorLeavesTheListEmptyAndClosesTheProgress() {
        // Every request and image load now goes through serverUrl to the server address plus
        // /missing, so each path the list asks for gets that prefix.
        System.setProperty("playhouse.server", TestServer.address + "/missing")
        try {
            val list = Robolectric.buildActivity(NewsListActivity::class.java).setup().get()
            // The progress dialog closes with no adapter set, which shows the error path ended the
            // load.
            waitFor { !list.pDialog.isShowing }
            assertNull(list.recyclerView.adapter)
        } finally {
            // Runs even when an assertion fails, so the setup from TestServer.use() is applied
            // again after the override.
            TestServer.use()
        }
    }
}
