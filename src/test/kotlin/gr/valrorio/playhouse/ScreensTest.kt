package gr.valrorio.playhouse

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import gr.valrorio.playhouse.Models.Company
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val hq = "Κεντρικό Κατάστημα"

    init {
        TestServer.use()
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** MainActivity once its status fetch has answered. */
    private fun fetchedMain(): MainActivity {
        val main = start(MainActivity::class.java)
        TestServer.waitFor { main.stores_btn.isEnabled && !main.pDialog.isShowing }
        return main
    }

    /** Taps a shown, enabled button and returns the screen it started with request code 1. */
    private fun open(main: MainActivity, id: Int, cls: Class<*>): Intent {
        val button = main.findViewById<View>(id)
        assertTrue(button.isShown && button.isEnabled)
        button.performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        assertEquals(cls.name, started.intent.component!!.className)
        shadowOf(main).clearNextStartedActivities() // also listed as a plain start
        return started.intent
    }

    /** An installed app of that package answering ACTION_VIEW on http(s) links. */
    private fun installViewer(pkg: String) {
        val component = ComponentName(pkg, "$pkg.Viewer")
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /** The seed's companies, parsed with Gson as MainActivity parses the server's "companies". */
    private fun companies(): ArrayList<Company> = Gson().fromJson("""[
        {"name":"$hq","isHQ":1,"img1":"hq.png","appDeliveryTel":"2101234567",
         "appProfile":"<p>Το <b>κεντρικό μας κατάστημα</b> στο Σύνταγμα.</p>","appLat":"37.9838","appLong":"23.7275"},
        {"name":"Κατάστημα Πειραιά","img1":"piraeus.png"}, {"name":"Κατάστημα Θεσσαλονίκης","img1":"thessaloniki.png"}
        ]""", Array<Company>::class.java).toCollection(ArrayList())

    @Test
    fun memberImageAndReturnFromAScreenFetchAgainWithTheStoredMember() {
        val main = fetchedMain()
        assertEquals("Είσαι μέλος της παρέας μας;", main.mQuestion.text.toString())

        TestServer.storeMember("42", "6900000001")
        main.findViewById<View>(R.id.member).performClick()
        TestServer.waitFor { main.mQuestion.text.toString() == "Καλώς ήρθες στο club, Γιώργος" }

        TestServer.storeMember("7", "6900000002")
        val news = open(main, R.id.nea_btn, NewsListActivity::class.java)
        shadowOf(main).receiveResult(news, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, main.cardButton.visibility)
        assertEquals(View.INVISIBLE, main.linear_register.visibility)
        TestServer.waitFor { main.mQuestion.text.toString() == "Καλώς ήρθες στο club, Μαρία" }
    }

    @Test
    fun memberButtonsOpenTheirScreensAndSocialLinksFallBackToTheWeb() {
        TestServer.storeMember("42", "6900000001")
        shadowOf(app).checkActivities(true)
        installViewer("com.example.browser")
        val main = fetchedMain()
        main.findViewById<View>(R.id.member).performClick()
        TestServer.waitFor { !main.pDialog.isShowing }

        val stores = open(main, R.id.stores_btn, ShopsListActivity::class.java)
        val bundle = stores.getBundleExtra("myBundle")!!
        assertSame(main.bundle, bundle)
        assertEquals(listOf(hq, "Κατάστημα Πειραιά", "Κατάστημα Θεσσαλονίκης"),
                bundle.getParcelableArrayList<Company>("shops")!!.map { it.name })
        assertSame(bundle, open(main, R.id.nea_btn, NewsListActivity::class.java).getBundleExtra("myBundle"))
        assertSame(bundle, open(main, R.id.cardButton, CardActivity::class.java).getBundleExtra("myBundle"))

        val delivery = open(main, R.id.deliveryButton, WebActivity::class.java)
        assertTrue(delivery.getStringExtra("url")!!.endsWith("/Images/companies/delivery.pdf"))
        assertEquals("1", delivery.getStringExtra("ispdf"))
        assertEquals("Delivery Menu", delivery.getStringExtra("name"))

        for ((id, page) in listOf(R.id.instaButton to "http://instagram.com/sample-venue",
                R.id.faceButton to "https://www.facebook.com/samplevenue")) {
            main.findViewById<View>(id).performClick()
            val web = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, web.action)
            assertEquals(page, web.dataString)
            assertNull(web.`package`)
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun visitorButtonsOpenRegisterAndCardAndInstagramOpensItsApp() {
        val main = fetchedMain()
        assertSame(main.bundle, open(main, R.id.register_btn, RegisterActivity::class.java).getBundleExtra("myBundle"))
        assertSame(main.bundle, open(main, R.id.login_btn, CardActivity::class.java).getBundleExtra("myBundle"))

        shadowOf(app).checkActivities(true)
        installViewer("com.instagram.android")
        main.findViewById<View>(R.id.instaButton).performClick()
        val insta = shadowOf(main).nextStartedActivity
        assertEquals("com.instagram.android", insta.`package`)
        assertEquals("http://instagram.com/_u/sample-venue", insta.dataString)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun notificationTapOpensTheNewsThroughMain() {
        val tap = Intent(app, PushActivity::class.java).putExtra("isnotificationclick", "1")
                .putExtra("url", "3/1/2").putExtra("name", "Προσφορά")
        val push = start(PushActivity::class.java, tap)
        val forward = shadowOf(push).nextStartedActivity
        assertEquals(MainActivity::class.java.name, forward.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(flags, forward.flags and flags)
        assertEquals("1", forward.getStringExtra("isnotificationclick"))
        assertEquals("3/1/2", forward.getStringExtra("url"))
        assertEquals("Προσφορά", forward.getStringExtra("name"))
        assertEquals(2, forward.getIntExtra("pushid", 0))
        assertEquals("2", forward.getBundleExtra("myBundle")!!.getString("pushid"))

        val main = start(MainActivity::class.java, forward)
        TestServer.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("Προσφορά", main.title.toString())
        val newsIntent = shadowOf(main).nextStartedActivity
        assertEquals(NewsViewActivity::class.java.name, newsIntent.component!!.className)
        assertEquals(2, newsIntent.getIntExtra("pushid", 0))
        assertEquals("2", newsIntent.getBundleExtra("myBundle")!!.getString("pushid"))

        main.findViewById<View>(R.id.member).performClick()
        TestServer.waitFor { !main.pDialog.isShowing }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun showNotificationPostsOnThePlayhouseChannelAndOpensMain() {
        val main = start(MainActivity::class.java)
        main.showNotification("Νέα προσφορά", "Διπλοί πόντοι")
        val manager = main.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Playhouse", notification.channelId)
        assertEquals("Playhouse", manager.getNotificationChannel("Playhouse").id)
        assertEquals("Νέα προσφορά", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val content = shadowOf(notification.contentIntent)
        assertTrue(content.isActivity)
        assertEquals(MainActivity::class.java.name, content.savedIntents.single().component!!.className)
    }

    @Test
    fun galleryShowsTheChosenImageOfTheList() {
        val images = arrayListOf("https://www.newsportal.example/Images/News/news1.png",
                "https://www.newsportal.example/Images/News/news2.png")
        val gallery = start(GalleryActivity::class.java, Intent(app, GalleryActivity::class.java)
                .putStringArrayListExtra("ePimagesarray", images).putExtra("index", 1).putExtra("name", "Εικόνες"))
        assertEquals("Εικόνες", gallery.title.toString())
        val pager = gallery.findViewById<ViewPager>(R.id.pager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun shopsListShowsTheCompaniesAndARowTapOpensItsInfo() {
        val shops = companies()
        val list = start(ShopsListActivity::class.java, Intent(app, ShopsListActivity::class.java)
                .putExtra("myBundle", Bundle().apply { putParcelableArrayList("shops", shops) }))
        shadowOf(Looper.getMainLooper()).idle()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView2)
        assertEquals(3, rv.adapter!!.itemCount)
        val rows = (0 until 3).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(shops.map { it.name }, rows.map { it.findViewById<TextView>(R.id.name).text.toString() })

        TestServer.tapRow(rv, rows[1])
        val infoIntent = shadowOf(list).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, infoIntent.component!!.className)
        assertEquals("Κατάστημα Πειραιά", infoIntent.getBundleExtra("myBundle")!!.getParcelable<Company>("item")!!.name)
        val info = start(InfoActivity::class.java, infoIntent)
        assertEquals("Κατάστημα Πειραιά", info.findViewById<TextView>(R.id.titletextView).text.toString())
        info.findViewById<View>(R.id.fab).performClick() // a shop without coordinates
        assertEquals("com.google.android.apps.maps", shadowOf(info).nextStartedActivity.`package`)
    }

    @Test
    fun infoShowsTheShopAndNavigatesDialsAndReportsADeniedCall() {
        val item = Bundle().apply { putParcelable("item", companies()[0]) }
        val info = start(InfoActivity::class.java, Intent(app, InfoActivity::class.java).putExtra("myBundle", item))
        assertEquals(hq, info.findViewById<TextView>(R.id.titletextView).text.toString())
        assertEquals("Το κεντρικό μας κατάστημα στο Σύνταγμα.", info.findViewById<TextView>(R.id.textView).text.toString().trim())

        val maps = "http://maps.google.com/maps?&daddr=37.9838,23.7275 ($hq)"
        val shadow = shadowOf(info)
        info.findViewById<View>(R.id.fab).performClick()
        val mapsApp = shadow.nextStartedActivity
        assertEquals("com.google.android.apps.maps", mapsApp.`package`)
        assertEquals(Intent.ACTION_VIEW, mapsApp.action)
        assertEquals(maps, mapsApp.dataString)

        info.findViewById<View>(R.id.fab2).performClick()
        val dial = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:2101234567", dial.dataString)

        shadowOf(app).checkActivities(true)
        info.findViewById<View>(R.id.fab).performClick()
        assertNull(shadow.nextStartedActivity)
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast())

        installViewer("com.example.browser")
        info.findViewById<View>(R.id.fab).performClick()
        val anyApp = shadow.nextStartedActivity
        assertNull(anyApp.`package`)
        assertEquals(maps, anyApp.dataString)

        info.onRequestPermissionsResult(3, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Δεν υπάρχουν επαρκή δικαιώματα", info.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }

    @Test
    fun webLoadsTheUrlOrThePdfViewerUnderTheName() {
        val url = "https://www.stagehall.example/program.pdf"
        for ((pdf, loaded) in listOf(null to url, "1" to "https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fwww.stagehall.example%2Fprogram.pdf")) {
            val web: Activity = start(WebActivity::class.java, Intent(app, WebActivity::class.java)
                    .putExtra("url", url).putExtra("name", "Πρόγραμμα").putExtra("ispdf", pdf))
            assertEquals(loaded, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            assertEquals("Πρόγραμμα", web.title.toString())
        }
    }
}
