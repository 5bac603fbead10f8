/*
 * Covers the sales hub, the vendor-and-part cross-reference search and its results screen against
 * the test backend. Each helper builds on the previous one. signIn saves a session, search picks a
 * vendor by feeding a picker result back with request code 11 and types a part, and results starts
 * the screen that the search opened. tabs, rows and listItems read what is on screen. The tests
 * then check tab sets, row titles that depend on the signed-in email, links, mail choosers and the
 * analytics each search records.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService
import ge.com.crossrefandroid.model.netwrok.ServiceBuilder
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sales, the cross-reference search (MainActivity, VendorActivity) and its results (ProductListActivity). */
class SalesTest : BackendTest() {


    /**
     * Waiting for the next started screen ensures the login finished before the caller continues,
     * so later requests run under this account's session.
     */
    private fun signIn(email: String, password: String) {
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.txtEmail).setText(email)
        login.findViewById<EditText>(R.id.txtPassword).setText(password)
        click(login, R.id.btnLogin)
        waitForStart(login)
    }

    /** MainActivity with a vendor picked and a part number typed, Search clicked. */
    private fun search(vendor: String, part: String): MainActivity {
        val main = start(MainActivity::class.java)
        click(main, R.id.btnVendor)
        // Feeds the vendor back as the picker's result without running the picker screen; the
        // value extra becomes the selected vendor.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, 11, Intent().putExtra("value", vendor))
        main.findViewById<EditText>(R.id.txtCode).setText(part)
        click(main, R.id.btnSearch)
        return main
    }

    /**
     * Starts the results screen from the intent the search actually fired, so it receives the same
     * extras.
     */
    private fun results(vendor: String, part: String) = start(ProductListActivity::class.java, waitForStart(search(vendor, part)))

    /**
     * Every header child is treated as a tab button in on-screen order, so index 0 is the
     * competitor tab and later indexes are alternatives.
     */
    private fun tabs(pl: Activity) = pl.findViewById<LinearLayout>(R.id.lytHeader).let { h -> (0 until h.childCount).map { h.getChildAt(it) as Button } }

    /** Row title -> value view of the tab on screen. */
    private fun rows(pl: Activity) = pl.findViewById<LinearLayout>(R.id.lytContentData).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) as LinearLayout }.associate { (it.getChildAt(0) as TextView).text.toString() to it.getChildAt(2) as TextView }
    }

    /**
     * Returns an empty list while the adapter is still unset, so callers can simply wait for
     * isNotEmpty.
     */
    private fun listItems(a: Activity) = a.findViewById<ListView>(R.id.list).adapter?.let { ad -> (0 until ad.count).map { ad.getItem(it).toString() } }.orEmpty()

    private fun clickItem(a: Activity, pos: Int) = a.findViewById<ListView>(R.id.list).performItemClick(null, pos, 0)

    @Test
    fun salesOverlayFadesAndCrossReferenceShowsOnlyInACrossSession() {
        // A cross-session account sees the cross-reference button, and it opens the search screen;
        // a customer account signed in afterwards must see it hidden.
        signIn("anna.berg@northwind.example", "northwind123")
        val sales = overlayFades(SalesActivity::class.java)
        assertEquals(View.VISIBLE, sales.findViewById<View>(R.id.btnXref).visibility)
        click(sales, R.id.btnXref)
        assertEquals(MainActivity::class.java.name, shadowOf(sales).nextStartedActivity.component!!.className)

        signIn("tom.reed@example.com", "customer123")
        assertEquals(listOf("session"), ServiceBuilder.instance.cookies.map { it.substringBefore("=") }) // renewed, not added
        assertEquals(View.INVISIBLE, start(SalesActivity::class.java).findViewById<View>(R.id.btnXref).visibility)
    }

    @Test
    fun sampleAndOrderStatusOpenTheirLinks() {
        val sales = start(SalesActivity::class.java)
        click(sales, R.id.btnSample)
        val report = start(ReportSalesActivity::class.java, shadowOf(sales).nextStartedActivity)
        click(report, R.id.btnXref)
        // Each button must open a link whose query carries its own product id.
        assertEquals("prod_id=96953", shadowOf(report).nextStartedActivity.data!!.query)
        click(report, R.id.btnWhatman)
        assertEquals("prod_id=195666", shadowOf(report).nextStartedActivity.data!!.query)

        click(sales, R.id.btnStatus)
        val status = shadowOf(sales).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, status.action)
        assertEquals("https://orderstatus.vendor.example/", status.dataString)
        // The analytics event may arrive after the link opens, so it is awaited rather than
        // asserted at once.
        waitFor { backend.analytics.any { it["subscreen"] == "orderstatus" } }
    }

    @Test
    fun pickedVendorAndPartNumberOpenTheResults() {
        val main = start(MainActivity::class.java)
        click(main, R.id.btnVendor)
        // The for-result entry gives the request code. The plain call on the next line discards
        // the matching started intent, so the next one read later is the one the search fires.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(11, pick.requestCode)
        shadowOf(main).nextStartedActivity
        val vendors = start(VendorActivity::class.java, pick.intent)
        waitFor { listItems(vendors).isNotEmpty() }
        // Taps the row found by its text rather than a fixed position, so the test does not depend
        // on the list order.
        clickItem(vendors, listItems(vendors).indexOf("pall"))
        assertEquals(11, shadowOf(vendors).resultCode)
        shadowOf(main).receiveResult(pick.intent, 11, shadowOf(vendors).resultIntent)
        assertEquals("pall", main.findViewById<Button>(R.id.btnVendor).text.toString())

        main.findViewById<EditText>(R.id.txtCode).setText("AP-1001")
        click(main, R.id.btnSearch)
        val next = waitForStart(main)
        assertEquals(ProductListActivity::class.java.name, next.component!!.className)
        assertEquals("AP-1001", next.getStringExtra("partnumber"))
        // The progress state must be gone once the next screen has started.
        assertFalse(busy(main))
    }

    @Test
    fun vendorListIsFilteredByTheUsersEmail() {
        val all = listOf("pall", "millipore", "sartorius", "life technologies", "lonza", "promega", "pierce", "bio-rad")
        // Each email filters the same eight-vendor list differently: one account loses a single
        // vendor, one sees only two, and the cross-session account sees all eight.
        for ((email, shown) in listOf("vera.lind@vwr.com" to all - "pall", "sam.fox@fisher.com" to listOf("pall", "bio-rad"),
                "anna.berg@northwind.example" to all)) {
            // Sets the email on the session singleton directly, skipping sign-in, so only the
            // email drives the filter.
            SessionDetail.getInstance().email = email
            val vendors = start(VendorActivity::class.java)
            waitFor { listItems(vendors).isNotEmpty() }
            assertEquals(email, shown, listItems(vendors))
        }
    }

    @Test
    fun searchWithoutVendorOrPartOrWithAnUnknownPartToasts() {
        val noVendor = start(MainActivity::class.java)
        noVendor.findViewById<EditText>(R.id.txtCode).setText("AP-1001")
        click(noVendor, R.id.btnSearch)
        assertEquals("Vendor or part number cannot be empty!", waitForToast())
        val noPart = search("pall", "")
        assertEquals("Vendor or part number cannot be empty!", waitForToast())
        // Advances the main looper 300 ms, so a delayed start or a lingering progress state would
        // fail the null and busy checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(shadowOf(noVendor).nextStartedActivity)
        assertNull(shadowOf(noPart).nextStartedActivity)
        assertFalse(busy(noVendor) || busy(noPart))

        val unknown = search("pall", "ZZ-9")
        // The toast is read only once the screen is no longer busy, after the backend's no-match
        // answer has been handled.
        waitFor { !busy(unknown) }
        assertEquals("No cross reference found for pall ZZ-9", waitForToast())
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    @Test
    fun resultsShowACompetitorTabAndOneTabPerAlternativeEachWithItsColumns() {
        val pl = results("pall", "AP-1001")
        // One tab per alternative follows the competitor tab, labelled with two spaces before its
        // number.
        assertEquals(listOf("Competitor", "Northwind Alt  1", "Northwind Alt  2", "Northwind Alt  3"), tabs(pl).map { it.text.toString() })
        assertEquals(listOf("Part Number", "Product Description", "Website Link"), rows(pl).keys.toList())
        tabs(pl)[3].performClick()
        // Alternative tabs show more rows than the competitor tab, with a distributor code row
        // after the link.
        assertEquals("NW-6782", rows(pl)["Cytiva Product Code"]!!.text.toString())
        assertEquals(listOf("Cytiva Product Code", "Product Description", "Main Differences", "Website Link", "non VWR Code"), rows(pl).keys.toList())
        tabs(pl)[0].performClick()
        assertEquals("AP-1001", rows(pl)["Part Number"]!!.text.toString())
        // "No direct alternative" gets no tab
        assertEquals(2, tabs(results("sartorius", "SR-3300")).size)
    }

    @Test
    fun distributorColumnsFollowTheUsersEmailAndRegion() {
        // Registers a new account through the app's own REST client with an empty callback; the
        // next line polls the backend until the user exists instead of relying on the reply.
        RestApiService().registerUser(hashMapOf("fname" to "Ada", "lname" to "Ng", "cname" to "Avantor", "sfdc" to "-",
            "email" to "ada.ng@avantorsciences.com", "country" to "USA", "utype" to "1", "upass" to "avantor123")) {}
        waitFor { backend.user("ada.ng@avantorsciences.com") != null }
        // Each email adds its own distributor code rows after the four fixed ones; one account
        // gets two codes, and the plain customer gets only the last code row.
        for ((login, codes) in listOf(
                listOf("vera.lind@vwr.com", "vwr123") to listOf("VWR Code EU"),
                listOf("ada.ng@avantorsciences.com", "avantor123") to listOf("VWR Code US", "non VWR Code"),
                listOf("sam.fox@fisher.com", "fisher123") to listOf("Fisher Code USCAN"),
                listOf("tom.reed@example.com", "customer123") to listOf("non VWR Code"))) {
            signIn(login[0], login[1])
            val pl = results("pall", "AP-1001")
            // Tab 1 is the first alternative, where the distributor rows appear.
            tabs(pl)[1].performClick()
            assertEquals(login[0], listOf("Cytiva Product Code", "Product Description", "Main Differences", "Website Link") + codes, rows(pl).keys.toList())
        }
    }

    @Test
    fun descriptionDifferencesAndLinkValuesOpenTheirScreens() {
        val pl = results("pall", "AP-1001")
        // On the competitor tab, the link value opens a browser view of the competitor URL, and
        // the description value opens the detail screen with that text.
        rows(pl)["Website Link"]!!.performClick()
        val link = shadowOf(pl).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://competitor.example/ap-1001", link.dataString)
        rows(pl)["Product Description"]!!.performClick()
        val detail = start(DetailActivity::class.java, shadowOf(pl).nextStartedActivity)
        assertEquals("Product Description", detail.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Syringe filter, 0.45 um, 25 mm, PES", detail.findViewById<TextView>(R.id.txtSubTitle).text.toString())
        tabs(pl)[1].performClick()
        // Main Differences exists only on alternative tabs, so tab 1 is selected first; its value
        // travels as title and text extras.
        rows(pl)["Main Differences"]!!.performClick()
        val diff = shadowOf(pl).nextStartedActivity
        assertEquals("Main Differences", diff.getStringExtra("title"))
        assertEquals("Sterile packed; larger filtration area", diff.getStringExtra("text"))
        shadowOf(pl.application).checkActivities(true) // no app on the device can view the link
        rows(pl)["Website Link"]!!.performClick()
        // The link tap must then show a toast instead of starting anything.
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exportAndFeedbackOfferMailChoosers() {
        val pl = results("pall", "AP-1001")
        click(pl, R.id.btnExport)
        val export = shadowOf(pl).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, export.action)
        val mail = export.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The stream extra's path names the exported file. Reading it back shows the third
        // alternative's heading, written with a single space, and codes from both sides.
        val file = File(mail.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path!!)
        assertEquals("data.html", file.name)
        val html = file.readText()
        assertTrue(html.contains("<h2>Northwind Alt 3</h2>") && html.contains("NW-6782") && html.contains("AP-1001"))

        click(pl, R.id.btnFeedBack)
        val feedback = shadowOf(pl).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, feedback.action)
        // The feedback mail targets a fixed address, read from the scheme-specific part of the
        // inner intent's data.
        assertEquals("support@contoso.example", feedback.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)
    }

    @Test
    fun requestSampleAndSelectorOpenTheirLinks() {
        val pl = results("pall", "AP-1001")
        click(pl, R.id.btnReq)
        val request = start(RequestActivity::class.java, shadowOf(pl).nextStartedActivity)
        // Two regions are listed, and each opens a link with its own product id, the same ids the
        // report screen uses.
        assertEquals(listOf("US/Canada", "Europe"), listItems(request))
        clickItem(request, 0)
        assertEquals("prod_id=96953", shadowOf(request).nextStartedActivity.data!!.query)
        clickItem(request, 1)
        assertEquals("prod_id=195666", shadowOf(request).nextStartedActivity.data!!.query)

        click(pl, R.id.btnSelector)
        val selector = start(SelectorActivity::class.java, shadowOf(pl).nextStartedActivity)
        clickItem(selector, 0)
        val link = shadowOf(selector).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertTrue(link.dataString!!.endsWith("/whatman-filter-selector"))
    }

    @Test
    fun eachSearchIsLoggedWithItsPartVendorAndShownProductCodes() {
        val before = backend.analytics.size
        results("sartorius", "SR-3300")
        results("pall", "AP-1001")
        // Analytics record the search as part, then -||-, then vendor. The result is the shown
        // alternative codes joined by commas, so the vendor with one alternative logs a single
        // code.
        for ((search, codes) in listOf("SR-3300-||-sartorius" to "NW-3301", "AP-1001-||-pall" to "NW-6780,NW-6781,NW-6782")) {
            // Dropping entries logged before this test keeps earlier searches from matching.
            waitFor { backend.analytics.drop(before).any { it["search"] == search } }
            val log = backend.analytics.drop(before).first { it["search"] == search }
            assertEquals(listOf("sales", "salessearch", "search", codes), listOf(log["screen"], log["subscreen"], log["type"], log["result"]))
        }
    }
}
