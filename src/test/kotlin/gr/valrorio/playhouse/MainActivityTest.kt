/*
 * Robolectric tests of the main screen. They cover the launcher entry and the prompt a visitor
 * sees, and what a stored member sees: greeting, header image, delivery link, and gift or
 * items-left text. They also cover clearing an identity the server refuses, the alert shown
 * without network, and registering the push token only once. Tests that need a member call
 * storeMember before start(), then wait with statusShown until the replies are in. The server's
 * token-request counter shows whether a start sent a request.
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import gr.valrorio.playhouse.TestServer.prefs
import gr.valrorio.playhouse.TestServer.storeMember
import gr.valrorio.playhouse.TestServer.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Kept as a field because the network and token tests read its counters.
     */
    private val server = TestServer.use()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * A closed progress dialog together with an enabled stores button is taken as the sign that
     * loading has finished.
     */
    private fun MainActivity.statusShown() = !pDialog.isShowing && stores_btn.isEnabled

    @Test
    fun launcherStartsTheMainScreenWithThePrompt() {
        val context = RuntimeEnvironment.getApplication()
        // Looks up the launcher intent from the manifest and then starts MainActivity with that
        // same intent.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertNotNull(activity.supportActionBar)
        assertEquals("Playhouse", activity.title)
        val texts = listOf(R.id.stores_btn, R.id.nea_btn, R.id.cardButton, R.id.login_btn, R.id.register_btn)
                .map { activity.findViewById<Button>(it).text.toString() }
        assertEquals(listOf("Καταστήματα", "Νέα", "Η κάρτα μου", "Είσοδος", "Εγγραφή"), texts)
        assertEquals("Είσαι μέλος της παρέας μας;", activity.mQuestion.text.toString())
        assertEquals(View.VISIBLE, activity.linear_register.visibility)
        // With no member stored, the registration row shows and the card button stays hidden.
        assertEquals(View.INVISIBLE, activity.cardButton.visibility)
    }

    @Test
    fun memberWithGiftsIsGreetedWithTheHqHeaderAndDelivery() {
        // Member 42 is the seeded member with gifts and a headquarters entry that has a delivery
        // file.
        storeMember("42", "6900000001")
        val activity = start()
        waitFor { activity.statusShown() }

        assertEquals("Καλώς ήρθες στο club, Γιώργος", activity.mQuestion.text.toString())
        assertTrue(activity.head.isEnabled)
        // the seed's img7 is 64 px wide, the layout's image 320
        waitFor { (activity.head.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        assertTrue(activity.findViewById<View>(R.id.deliveryButton).isEnabled)
        // Only the end of the path is compared, which keeps the host out of the check.
        assertTrue(activity.pdfurl!!.endsWith("/Images/companies/delivery.pdf"))
        assertEquals(View.VISIBLE, activity.mGift.visibility)
        assertEquals("Έχετε κερδίσει: Δωρεάν καφές", activity.mMessage.text.toString())
    }

    @Test
    fun memberWithoutGiftsSeesTheItemsLeft() {
        // Member 7 has no gifts, so the message lists what is still needed for each gift.
        storeMember("7", "6900000002")
        val activity = start()
        waitFor { activity.statusShown() }

        assertEquals(View.INVISIBLE, activity.mGift.visibility)
        // trim() drops the whitespace around the joined entries; only the wording and the single
        // space between entries are checked.
        assertEquals("Ακόμη 3 καφέδες για δωρεάν καφέ Ακόμη 2 κρουασάν για δωρεάν κρουασάν",
                activity.mMessage.text.toString().trim())
    }

    @Test
    fun identityTheServerRefusesIsClearedAndThePromptShown() {
        // Code 42 paired with a mobile the server does not accept.
        storeMember("42", "6999999999")
        val activity = start()
        waitFor { activity.statusShown() }

        // When the view is missing, the toString after ?.text gives "null", so waitFor keeps
        // waiting instead of failing.
        waitFor { activity.findViewById<TextView>(R.id.snackbar_text)?.text.toString() == "Τα στοιχεία που καταχωρήσατε δεν είναι σωστά" }
        assertNull(prefs().getString("userbarcode", null))
        assertNull(prefs().getString("mobile", null))
        assertEquals("Είσαι μέλος της παρέας μας;", activity.mQuestion.text.toString())
        assertEquals(View.VISIBLE, activity.linear_register.visibility)
        assertEquals(View.INVISIBLE, activity.cardButton.visibility)
    }

    @Test
    fun withoutNetworkAnAlertIsShownAndNothingSent() {
        val context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removes the active network from the shadow ConnectivityManager, so any connectivity
        // check finds none.
        shadowOf(cm).setActiveNetworkInfo(null)
        // Counted before start, so the final assertion shows that this start sent no token
        // request.
        val before = server.tokenRequests()
        val activity = start()

        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("No internet connection available..", shadowOf(alert).message.toString())
        assertFalse(activity.pDialog.isShowing)
        assertFalse(activity.findViewById<View>(R.id.deliveryButton).isEnabled)
        assertEquals(before, server.tokenRequests())
    }

    @Test
    fun pushTokenIsRegisteredOnceAndStoredOn200() {
        // The token the app reads, expected afterwards under three preference keys and on the
        // server.
        val token = FirebaseInstanceId.getInstance().getToken()
        val before = server.tokenRequests()
        val first = start()
        // LATEST_KEY_DEVICE_TOKEN is the value awaited; the other keys are checked only after it.
        waitFor { prefs().getString("LATEST_KEY_DEVICE_TOKEN", "") == token }

        assertTrue(prefs().getBoolean("hasDeviceToken", false))
        assertEquals(token, prefs().getString("deviceToken", ""))
        assertTrue(server.deviceTokens().containsValue(token))
        // Exactly one token request was made during the first start.
        assertEquals(before + 1, server.tokenRequests())

        // The token is already stored, so a second start must send none. Waiting for both screens
        // to settle gives a late request time to be counted.
        val second = start()
        waitFor { second.statusShown() && first.statusShown() }
        assertEquals(before + 1, server.tokenRequests())
    }
}
