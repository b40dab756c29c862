package gr.valrorio.playhouse

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun server() {
        TestServer.server
    }

    @Test
    fun launcherStartsTheMainScreenWithThePrompt() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertNotNull(activity.supportActionBar)
        assertEquals("Playhouse", activity.title)
        val texts = listOf(R.id.stores_btn, R.id.nea_btn, R.id.cardButton, R.id.login_btn, R.id.register_btn)
                .map { activity.findViewById<Button>(it).text.toString() }
        assertEquals(listOf("Καταστήματα", "Νέα", "Η κάρτα μου", "Είσοδος", "Εγγραφή"), texts)
        assertEquals("Είσαι μέλος της παρέας μας;", activity.findViewById<TextView>(R.id.mQuestion).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linear_register).visibility)
        assertEquals(View.INVISIBLE, activity.cardButton.visibility)
    }
}
