/*
 * Stateless helpers shared by the screens: a connectivity check, ways to show messages to the
 * user, input validation, and date text. Each call stands alone, and nothing is kept between
 * calls.
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.support.design.widget.Snackbar
import android.util.Patterns
import android.view.View

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UtilitiesWorx {

    fun haveNetworkConnection(activity: Activity, context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the chain yields null, and null compared with true gives false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun Alerting(title: String, message: String, activity: Activity) {
        // The OK button has no listener, so tapping it only closes the dialog.
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
    }

    /**
     * Shows the message in a Snackbar on the given view; the title is the Snackbar's action, which
     * closes it.
     */
    fun snackEm(message: String, title: String, duration: Int, view: View, activity: Activity) {
        val snackbar = Snackbar.make(view, message, duration)
        snackbar.setAction(title) { snackbar.dismiss() }
        snackbar.show()
    }

    fun validateEmail(text: String): Boolean {
        // matches() needs the whole text to be an address, not just to contain one.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }

    /** A Greek mobile number: ten digits starting with 69. */
    fun validateMobileGreek(text: String): Boolean {
        // The whole text must match: 6912345678 passes, while 2101234567 or a number with a +30
        // prefix fails.
        return Regex("69\\d{8}").matches(text)
    }

    fun getDateToString(date: Date): String {
        // Two-digit day and month and a four-digit year, taken in the default time zone.
        return SimpleDateFormat("dd/MM/yyyy", Locale("el")).format(date)
    }
}
