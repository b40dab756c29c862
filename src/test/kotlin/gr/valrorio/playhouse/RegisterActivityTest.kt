/*
 * Robolectric tests of sign-up. They cover how the save button follows the form fields, the
 * consent switch, the registration request, the SMS code screen with a wrong code and then the
 * right one, and a mobile that is already registered. register and confirm drive the form the way
 * a user would, tapping save and then the dialog's positive button and idling the main looper, and
 * waitFor covers the server's replies. The server reveals the SMS code it issued, so the test can
 * type it in.
 */
package gr.valrorio.playhouse

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import gr.valrorio.playhouse.Models.Customer
import gr.valrorio.playhouse.TestServer.prefs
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    /**
     * Gives the tests the SMS code the server issued for each mobile.
     */
    private val server = TestServer.use()

    private fun fill(activity: RegisterActivity, email: String, mobile: String) {
        activity.fname_et.setText("Ελένη")
        activity.lname_et.setText("Νικολάου")
        activity.email_et.setText(email)
        activity.mobile_et.setText(mobile)
    }

    /** Fills the form, consents and confirms. */
    private fun register(email: String, mobile: String): RegisterActivity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fill(activity, email, mobile)
        // Consent is switched on before confirming; withoutConsentNothingIsSent leaves it off.
        activity.mswitch.isChecked = true
        confirm(activity)
        return activity
    }

    /** Taps save and confirms the dialog it shows. */
    private fun confirm(activity: RegisterActivity) {
        activity.save_btn.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main-thread work of the confirmation before any check is made.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun saveIsEnabledOnlyForFourValidFields() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        assertFalse(activity.save_btn.isEnabled)
        activity.rview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)) // nothing focused

        // Four valid fields enable save. Each later change breaks one field and expects save to be
        // disabled again: an email with no domain, a mobile that does not start with 69, and an
        // empty last name.
        fill(activity, "eleni@example.com", "6912345678")
        assertTrue(activity.save_btn.isEnabled)
        activity.email_et.setText("eleni@")
        assertFalse(activity.save_btn.isEnabled)
        activity.email_et.setText("eleni@example.com")
        activity.mobile_et.setText("2101234567")
        assertFalse(activity.save_btn.isEnabled)
        activity.mobile_et.setText("6912345678")
        activity.lname_et.setText("")
        assertFalse(activity.save_btn.isEnabled)
    }

    @Test
    fun withoutConsentNothingIsSent() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fill(activity, "eleni@example.com", "6912345001")
        confirm(activity)

        assertEquals("Πρέπει να συμφωνήσετε με τους όρους χρήσης.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(activity.pDialog.isShowing)
        // A null code for this mobile is how the test confirms that no registration went out.
        assertNull(server.smsCodeFor("6912345001"))
    }

    @Test
    fun registrationAndSmsConfirmationMakeAMember() {
        val register = register("eleni@example.com", "6912345678")
        // The SMS screen is started for a result once the server accepts the registration.
        waitFor { shadowOf(register).peekNextStartedActivityForResult() != null }

        val sms = shadowOf(register).nextStartedActivityForResult.intent
        assertEquals(SmsConfirmActivity::class.java.name, sms.component!!.className)
        val bundle = sms.getBundleExtra("myBundle")!!
        // The hint masks all but the last three digits, so 6912345678 becomes seven stars followed
        // by 678.
        assertEquals("Εισάγετε τον κωδικό που λάβατε με SMS στον αριθμό *******678", bundle.getString("hint"))
        val customer = bundle.getParcelable<Customer>("customer")!!
        assertEquals("6912345678", customer.mobile)

        val confirmActivity = Robolectric.buildActivity(SmsConfirmActivity::class.java, sms).setup().get()
        assertEquals(bundle.getString("hint"), confirmActivity.hintTextView.text.toString())
        val code = server.smsCodeFor("6912345678")
        // Picks a code that is sure to differ from the real one.
        val wrong = if (code == "1111") "2222" else "1111"
        confirmActivity.rview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)) // nothing focused
        // Puts focus on the pin field, as happens when the user types in it.
        shadowOf(confirmActivity).setCurrentFocus(confirmActivity.pinView)
        confirmActivity.pinView.setText(wrong)
        assertTrue(confirmActivity.save_btn.isEnabled)
        confirmActivity.save_btn.performClick()
        waitFor { !confirmActivity.pDialog.isShowing }
        assertEquals("Ο κωδικός δεν είναι σωστός.", confirmActivity.message.text.toString())
        assertNull(prefs().getString("userbarcode", null))

        confirmActivity.pinView.setText(code)
        confirmActivity.save_btn.performClick()
        waitFor { prefs().getString("userbarcode", null) != null }

        // The stored card is loyalCode as integer text, so 42.0 is expected as "42".
        assertEquals(customer.loyalCode.toInt().toString(), prefs().getString("userbarcode", null))
        assertEquals("6912345678", prefs().getString("mobile", null))
        val main = shadowOf(confirmActivity).nextStartedActivityForResult.intent
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The main screen is opened with CLEAR_TOP, so the screens above it in the task are
        // dropped.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun refusedMobileShowsTheServersMessage() {
        // 6900000001 is the mobile the other tests store for member 42, so registering it again is
        // refused.
        val activity = register("giorgos@example.com", "6900000001")
        waitFor { !activity.pDialog.isShowing }

        assertEquals("Ο αριθμός κινητού είναι ήδη εγγεγραμμένος.", activity.message.text.toString())
        // No SMS screen is opened after a refusal.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
