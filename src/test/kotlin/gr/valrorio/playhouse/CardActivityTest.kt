/*
 * Robolectric tests of the card screen. They cover entering a code and a mobile through the fab's
 * dialog, the server's check of that pair, the values kept in shared preferences, and the QR
 * image. enter drives the dialog and idles the main looper, and waitFor covers answers that arrive
 * later from the test server. A returning member is set up by storeMember before start(), and the
 * stored values are read back through prefs().
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import gr.valrorio.playhouse.TestServer.prefs
import gr.valrorio.playhouse.TestServer.storeMember
import gr.valrorio.playhouse.TestServer.viewsOf
import gr.valrorio.playhouse.TestServer.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardActivityTest {
    init {
        // Runs before each test, since JUnit makes a new instance of the class for every test
        // method.
        TestServer.use()
    }

    /**
     * setup() takes the activity through create, start and resume, so the screen is showing before
     * any assertion.
     */
    private fun start(): CardActivity = Robolectric.buildActivity(CardActivity::class.java).setup().get()

    /** Types code and mobile into the edit dialog that the fab opens, and saves. */
    private fun CardActivity.enter(code: String, mobile: String) {
        findViewById<FloatingActionButton>(R.id.fab).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's EditTexts in view order: the code first, then the mobile.
        val fields = viewsOf(EditText::class.java, dialog.window!!.decorView)
        fields[0].setText(code)
        fields[1].setText(mobile)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work that the click posted before the test goes on. Network replies come
        // later, which is why the tests use waitFor.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null until a Snackbar has been shown in this window.
     */
    private fun CardActivity.snackbarText(): String? =
            window.decorView.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    @Test
    fun memberCodeIsStoredInIntegerFormAndShownAsQr() {
        val activity = start()
        assertEquals(View.VISIBLE, activity.arrowImage.visibility)
        assertEquals(View.VISIBLE, activity.mNote.visibility)

        activity.enter("042", "6900000001")
        // Typed as 042, the code is expected back in integer form, 42, first in userbarcode and
        // then in barcode.
        waitFor { prefs().getString("userbarcode", "") == "42" }

        assertEquals("42", prefs().getString("barcode", ""))
        assertEquals("6900000001", prefs().getString("mobile", ""))
        assertEquals("42", activity.mCardTextView.text.toString())
        assertEquals("6900000001", activity.mMobile.text.toString())
        // 400 is the expected pixel width of the generated code bitmap.
        assertEquals(400, (activity.mCardImageView.drawable as BitmapDrawable).bitmap.width)
        // The arrow was VISIBLE with no card and goes INVISIBLE once one is stored.
        assertEquals(View.INVISIBLE, activity.arrowImage.visibility)
    }

    @Test
    fun unknownPairClearsTheCardAndShowsTheSnackbar() {
        storeMember("42", "6900000001")
        val activity = start()
        assertEquals("42", activity.mCardTextView.text.toString())

        // Code 42 with a mobile other than the stored one makes an unknown pair.
        activity.enter("42", "6900000009")
        waitFor { activity.snackbarText() != null }

        // startsWith ties the check to the opening of the message only.
        assertTrue(activity.snackbarText()!!.startsWith("Λυπούμαστε.."))
        assertNull(prefs().getString("userbarcode", null))
        assertNull(prefs().getString("mobile", null))
        assertEquals("", activity.mCardTextView.text.toString())
        assertNull(activity.mCardImageView.drawable)
        assertEquals(View.VISIBLE, activity.arrowImage.visibility)
    }

    @Test
    fun emptyInputClearsTheStoredCard() {
        storeMember("42", "6900000001")
        val activity = start()

        // Checked right after enter's idle, with no waitFor, so the card must already be cleared
        // by then.
        activity.enter("", "")

        assertNull(prefs().getString("userbarcode", null))
        assertNull(prefs().getString("barcode", null))
        assertEquals("", activity.mCardTextView.text.toString())
        assertEquals(View.VISIBLE, activity.mNote.visibility)
    }

    @Test
    fun closeButtonFinishesWithResultOk() {
        val activity = start()
        // fab2 closes the screen and returns RESULT_OK to the caller.
        activity.findViewById<FloatingActionButton>(R.id.fab2).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
