/*
 * Walks the genomics library under Robolectric. It covers the lcode buttons on GenomicsActivity,
 * the mcode list and search on PrimaryGenomicsActivity, and the topic filter on
 * SecondaryGenomicsActivity. It also covers the article list and the article detail with its
 * description, link, export and request buttons. Rows are built by calling the adapter's getView
 * directly, so a row's click listeners fire without scrolling or layout, while shown reads the
 * laid-out children to check which images are drawn. Topic toggles and searches go to the backend,
 * and tests use the progress dialog, seen through BackendTest's busy, to know when a reply has
 * been handled.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.netwrok.ServiceBuilder
import java.io.File
import java.net.ServerSocket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class GenomicsTest : BackendTest() {
    /** As on a phone: the screens start in touch mode, so a list selects no row by itself. */
    @Before
    fun touchMode() = InstrumentationRegistry.getInstrumentation().setInTouchMode(true)

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // Checks that the intent targets cls before building the screen from it, so a wrong screen
        // fails here rather than later on a missing view.
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /** The rows a list shows, as its adapter draws them (their click listeners included). */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    private fun texts(a: Activity, listId: Int, textId: Int) =
        rows(a.findViewById(listId)).map { it.findViewById<TextView>(textId).text.toString() }

    /** Opens the library and taps the button of lcode; returns the screen that button starts. */
    private fun tapLcode(lcode: String): Intent {
        val geno = start(GenomicsActivity::class.java)
        val holder = geno.findViewById<LinearLayout>(R.id.lytGenoHolder)
        // The buttons are added only after the library data arrives, so it waits for at least one
        // child and for the dialog to close.
        waitFor { holder.childCount > 0 && !busy(geno) }
        (0 until holder.childCount).map { holder.getChildAt(it) as Button }.first { it.text == lcode }.performClick()
        return waitForStart(geno)
    }

    private fun topics(sec: Activity) = texts(sec, R.id.lstOnOff, R.id.txtList)

    private fun tap(sec: Activity, topic: String, button: Int) =
        rows(sec.findViewById(R.id.lstOnOff)).first { it.findViewById<TextView>(R.id.txtList).text.startsWith(topic) }
            .findViewById<View>(button).performClick()

    /** Taps plus or minus on a topic row and waits for genomics/search to answer. */
    private fun toggle(sec: Activity, topic: String, button: Int) {
        tap(sec, topic, button)
        // Checked right after the tap, which shows the dialog before the request returns.
        assertTrue(busy(sec))
        waitFor { !busy(sec) }
    }

    private fun label(sec: Activity) = sec.findViewById<Button>(R.id.btnAvaiable).text.toString()

    /** The label and the topic rows as the list shows them: name, plus and minus images. */
    private fun shown(sec: Activity): List<Any> {
        // Idles the looper first, so the list has been laid out again after a toggle before its
        // children are read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = sec.findViewById<ListView>(R.id.lstOnOff)
        // Unlike rows, this reads the ListView's laid-out children, and each image's resource id
        // tells a selected button from an unselected one.
        return listOf(label(sec)) + (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(row.findViewById<TextView>(R.id.txtList).text.toString()) +
                listOf(R.id.tooglePlus, R.id.toogleMinus).map { shadowOf(row.findViewById<ImageView>(it).drawable).createdFromResId }
        }
    }

    /**
     * Nucleic Acid Purification has a single mcode, so its button opens the secondary screen
     * directly.
     */
    private fun kits() = open(SecondaryGenomicsActivity::class.java, tapLcode("Nucleic Acid Purification"))

    /** Kits, DNA selected, Show: the filtered article list. */
    private fun dnaArticles(): GenomicsListActivity {
        val sec = kits()
        toggle(sec, "DNA", R.id.tooglePlus)
        sec.findViewById<Button>(R.id.btnShow).performClick()
        return open(GenomicsListActivity::class.java, shadowOf(sec).nextStartedActivity)
    }

    private fun tapArticle(list: Activity, i: Int): GenoProductListDetail {
        // The row's own click listener starts the detail screen.
        rows(list.findViewById(R.id.lstGeno))[i].performClick()
        return open(GenoProductListDetail::class.java, shadowOf(list).nextStartedActivity)
    }

    private fun logged(from: Int, subscreen: String) =
        waitFor { backend.analytics.drop(from).any { it["screen"] == "genomics" && it["subscreen"] == subscreen } }

    @Test
    fun eachLcodeButtonOpensPrimaryForSeveralMcodesAndSecondaryForOne() {
        val primary = tapLcode("Sample Collection")
        assertEquals(PrimaryGenomicsActivity::class.java.name, primary.component!!.className)
        // Sample Collection has several mcodes and opens the primary screen with the lcode as its
        // title.
        assertEquals("Sample Collection", primary.getStringExtra("title"))
        val secondary = tapLcode("Nucleic Acid Purification")
        assertEquals(SecondaryGenomicsActivity::class.java.name, secondary.component!!.className)
        // Nucleic Acid Purification opens the secondary screen with its only mcode, Kits, and the
        // lcode.
        assertEquals("Kits", secondary.getStringExtra("mcode"))
        assertEquals("Nucleic Acid Purification", secondary.getStringExtra("lcode"))
    }

    @Test
    fun primaryListsItsMcodesAndSearchOpensTheFoundArticles() {
        val primary = open(PrimaryGenomicsActivity::class.java, tapLcode("Sample Collection"))
        assertEquals(listOf("Blood", "Saliva"), texts(primary, R.id.lstPrimary, R.id.txtTitle))
        rows(primary.findViewById(R.id.lstPrimary))[1].performClick()
        // Tapping the second row passes its mcode on.
        assertEquals("Saliva", shadowOf(primary).nextStartedActivity.getStringExtra("mcode"))

        DataHelper.instance.arrGenoList = JSONObject() // no filtered list: the search must use its own
        primary.findViewById<EditText>(R.id.txtCode).setText("saliva")
        primary.findViewById<Button>(R.id.btnSearch).performClick()
        // A search with text shows the dialog, and on a match opens the article list.
        assertTrue(busy(primary))
        val list = open(GenomicsListActivity::class.java, waitForStart(primary))
        assertFalse(busy(primary))
        assertEquals(listOf("Saliva DNA at room temperature", "RNA yield from stored saliva"),
            texts(list, R.id.lstGeno, R.id.txtTitle))
        // tapArticle opens the row at index 1, whose title heads the detail screen.
        val detail = tapArticle(list, 1)
        assertEquals("RNA yield from stored saliva", detail.findViewById<TextView>(R.id.txtTitleHeader).text.toString())
    }

    @Test
    fun aSearchThatFindsNothingToastsAndOpensNothing() {
        val primary = open(PrimaryGenomicsActivity::class.java, tapLcode("Sample Collection"))
        ShadowToast.reset()
        primary.findViewById<EditText>(R.id.txtCode).setText("plasma")
        primary.findViewById<Button>(R.id.btnSearch).performClick()
        // A search with no match toasts, closes the dialog and starts nothing.
        assertEquals("No Data Found", waitForToast())
        assertFalse(busy(primary))
        assertNull(shadowOf(primary).nextStartedActivity)
    }

    @Test
    fun plusAndMinusFilterTheTopicsAndShowOpensTheArticles() {
        val sec = kits()
        assertEquals(listOf("DNA", "RNA", "Automation"), topics(sec))
        toggle(sec, "DNA", R.id.tooglePlus)
        // Once a topic is selected, every row shows a count in brackets and the label shows the
        // total found.
        assertEquals(listOf("DNA(3)", "RNA(0)", "Automation(1)"), topics(sec))
        assertEquals("3 articles available", label(sec))
        toggle(sec, "RNA", R.id.tooglePlus)
        toggle(sec, "DNA", R.id.toogleMinus)
        assertEquals(listOf("DNA(0)", "RNA(1)", "Automation(0)"), topics(sec))
        // Selecting RNA and then deselecting DNA leaves RNA alone, with one article.
        assertEquals("1 articles available", label(sec))
        sec.findViewById<Button>(R.id.btnShow).performClick()
        val list = open(GenomicsListActivity::class.java, shadowOf(sec).nextStartedActivity)
        assertEquals(listOf("RNA yield from stored saliva"), texts(list, R.id.lstGeno, R.id.txtTitle))
    }

    @Test
    fun takingAwayTheLastTopicLeavesTheScreenAsOnOpening() {
        val sec = kits()
        val opening = shown(sec)
        // On opening, no plus image is selected and each minus image is, and the label reads
        // Select topics.
        assertEquals(listOf("Select topics", listOf("DNA", R.drawable.ic_plus, R.drawable.ic_minus_selected)), opening.take(2))
        toggle(sec, "DNA", R.id.tooglePlus)
        assertEquals(listOf("DNA(3)", R.drawable.ic_plus_selected, R.drawable.ic_minus), shown(sec)[1])
        tap(sec, "DNA", R.id.toogleMinus) // the last one: nothing is sent
        // Returning to an empty selection restores the labels without counts and the original
        // images, with no request sent.
        assertEquals(opening, shown(sec))
        toggle(sec, "DNA", R.id.tooglePlus)
        toggle(sec, "RNA", R.id.tooglePlus)
        toggle(sec, "DNA", R.id.toogleMinus)
        tap(sec, "RNA", R.id.toogleMinus)
        // The same holds when the last topic goes after several toggles.
        assertEquals(opening, shown(sec))
    }

    @Test
    fun clearResetsTheSelectionAndShowThenDoesNothing() {
        val sec = kits()
        sec.findViewById<Button>(R.id.btnShow).performClick()
        // Show with no topic selected starts nothing.
        assertNull(shadowOf(sec).nextStartedActivity)
        toggle(sec, "DNA", R.id.tooglePlus)
        sec.findViewById<Button>(R.id.btnClear).performClick()
        assertEquals(listOf("DNA", "RNA", "Automation"), topics(sec))
        assertEquals("Select topics", label(sec))
        sec.findViewById<Button>(R.id.btnShow).performClick()
        // Clear drops the counts and the label, and Show then again starts nothing.
        assertNull(shadowOf(sec).nextStartedActivity)
    }

    @Test
    fun theArticleListOpensTheTappedArticle() {
        val list = dnaArticles()
        assertEquals(listOf("Long-term storage of dried blood spots", "Saliva DNA at room temperature",
            "Automated DNA purification from cards"), texts(list, R.id.lstGeno, R.id.txtTitle))
        // Opens the row at index 2, whose title heads the detail screen.
        val detail = tapArticle(list, 2)
        assertEquals("Automated DNA purification from cards", detail.findViewById<TextView>(R.id.txtTitleHeader).text.toString())
    }

    @Test
    fun theArticleShowsAsATableWhoseDescriptionAndLinkOpen() {
        val detail = tapArticle(dnaArticles(), 0)
        val table = detail.findViewById<LinearLayout>(R.id.lytContent)
        val cells = (0 until table.childCount).map { table.getChildAt(it) as ViewGroup }
        // The detail is a column of ten row views, each with the field name at child 0 and the
        // value or a button at child 2.
        assertEquals(10, cells.size)
        assertEquals(listOf("Title", "Long-term storage of dried blood spots"),
            listOf(0, 2).map { (cells[0].getChildAt(it) as TextView).text.toString() })
        (cells[1].getChildAt(2) as Button).performClick()
        val more = shadowOf(detail).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, more.component!!.className)
        assertEquals("Product Description", more.getStringExtra("title"))
        assertEquals("Card-based storage of blood samples for ten years.", more.getStringExtra("text"))
        (cells[2].getChildAt(2) as Button).performClick()
        // The button in row 2 opens the article link with ACTION_VIEW.
        val link = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(Uri.parse("http://articles.example/1"), link.data)
        shadowOf(detail.application).checkActivities(true) // no app on the device can view it
        (cells[2].getChildAt(2) as Button).performClick()
        // With no activity able to handle the link, the same tap toasts instead of starting
        // anything.
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exportOffersDataHtmlAndRequestOpensItsLinkBothLogged() {
        // The saved email becomes the export's recipient.
        RuntimeEnvironment.getApplication().getSharedPreferences("ge", 0).edit().putString("email", "anna.berg@northwind.example").commit()
        val detail = tapArticle(dnaArticles(), 0)
        val from = backend.analytics.size
        detail.findViewById<Button>(R.id.btnExport).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent inside the chooser carries the recipient and a FileProvider Uri for
        // data.html.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("anna.berg@northwind.example"), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("ge.com.crossrefandroid.fileprovider", uri.authority)
        val html = File(detail.getExternalFilesDir(null), "data.html").readText()
        assertTrue(html.contains("Long-term storage of dried blood spots") && html.endsWith("</html>"))
        // The file in the external files folder is complete HTML, and reading it through the Uri
        // returns the same text, so the provider serves that file.
        assertEquals(html, detail.contentResolver.openInputStream(uri)!!.reader().readText())
        // Export logs the subscreen email.
        logged(from, "email")

        detail.findViewById<Button>(R.id.btnReq).performClick()
        val req = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, req.action)
        assertTrue(req.data.toString().startsWith("http://landing.example/sample-request.html"))
        // Request opens the sample-request page and logs requestsample.
        logged(from, "requestsample")
    }

    @Test
    fun withTheBackendDownTheDialogsCloseAndNothingIsShown() {
        val sec = kits()
        // Binding port 0 and closing the socket gives a free port with nothing listening, so every
        // request fails to connect.
        val dead = ServerSocket(0).use { it.localPort }
        System.setProperty("crossref.baseUrl", "http://127.0.0.1:$dead/")
        ServiceBuilder.instance.init(RuntimeEnvironment.getApplication())
        toggle(sec, "DNA", R.id.tooglePlus)
        // A failed toggle still closes the dialog and shows every count as zero.
        assertEquals(listOf("DNA(0)", "RNA(0)", "Automation(0)"), topics(sec))
        assertEquals("0 articles available", label(sec))

        ShadowToast.reset()
        val geno = start(GenomicsActivity::class.java)
        // On failure the library toasts some message; only that it is not empty is checked, and no
        // buttons are added.
        assertTrue(waitForToast().isNotEmpty())
        assertFalse(busy(geno))
        assertEquals(0, geno.findViewById<LinearLayout>(R.id.lytGenoHolder).childCount)
    }
}
