/*
 * Drives the account screens under Robolectric against the backend started in BackendTest: the
 * launcher's automatic login, login, registration, forgot password, the app chooser tiles, profile
 * editing, picture upload, logout and password change. Each test reads its outcome from the next
 * started activity, the latest toast and whether the progress dialog has made the window
 * untouchable. It also checks the "ge" shared preferences and the backend's own user records and
 * analytics log. The helpers build on each other: newUser registers through RestApiService and
 * then calls logIn, which types into the login screen and taps it, while pick runs a picker screen
 * and feeds its result back to the caller.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService
import ge.com.crossrefandroid.model.netwrok.ServiceBuilder
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The account screens, run against the stand-in from the launcher to the profile. */
class AccountTest : BackendTest() {
    /**
     * A getter, read on each use, so every test reaches the application Robolectric sets up for
     * that test rather than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the screens save the logged-in user to; tests seed it before
     * starting a screen and read it afterwards.
     */
    private val prefs get() = app.getSharedPreferences("ge", Context.MODE_PRIVATE)

    /**
     * Each pair is a view id and the text to put into that EditText, set in the order given.
     */
    private fun type(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { a.findViewById<EditText>(it.first).setText(it.second) }
    private fun text(a: Activity, id: Int) = a.findViewById<Button>(id).text.toString()
    private fun startedBy(a: Activity) = waitForStart(a).component!!.className

    private fun toastOnClick(a: Activity, id: Int): String {
        // The toast record is cleared first, so waitForToast waits for a toast caused by this
        // click and not one left from earlier in the same test.
        ShadowToast.reset()
        click(a, id)
        return waitForToast()
    }

    /** Logs in on the login screen, which saves the user and keeps the session cookie. */
    private fun logIn(email: String, pass: String): String {
        val login = start(LoginActivity::class.java)
        type(login, R.id.txtEmail to email, R.id.txtPassword to pass)
        click(login, R.id.btnLogin)
        // Waits for some screen to be started; if the login is refused, none starts and waitFor's
        // deadline fails the test.
        return startedBy(login)
    }

    /** A fresh user (a Distributor in Germany), logged in, so that seed users stay as they are. */
    private fun newUser(email: String, pass: String = "pass1234") {
        // The callback runs on the main looper, so it is waitFor's idling that lets it set reply.
        var reply: JSONObject? = null
        RestApiService().registerUser(hashMapOf("fname" to "Lea", "lname" to "Holm", "cname" to "Holm Labs", "sfdc" to email,
                "email" to email, "country" to "Germany", "utype" to "1", "upass" to pass)) { reply = it }
        // The reply itself is not checked; the login that follows fails if registration did not go
        // through.
        waitFor { reply != null }
        assertEquals(AppChooseActivity::class.java.name, logIn(email, pass))
    }

    /** Taps `button`, runs the picker it opens, taps `label` there and hands the picker's result back. */
    private fun <T : Activity> pick(from: Activity, button: Int, picker: Class<T>, label: String) {
        click(from, button)
        // nextStartedActivity takes the intent the screen sent, so the picker is built from that
        // very intent, extras included.
        val asked = shadowOf(from).nextStartedActivity
        assertEquals(picker.name, asked.component!!.className)
        val p = start(picker, asked)
        val list = p.findViewById<ListView>(R.id.list)
        // The list may get its adapter only after the picker's data arrives, so the row search
        // waits until one is set.
        waitFor { list.adapter != null }
        // Clicks the first row whose adapter item equals label; first throws if no row matches.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == label }, 0)
        // Hands the picker's own result code and intent to the calling screen as if the picker had
        // finished, which runs the caller's onActivityResult.
        shadowOf(from).receiveResult(asked, shadowOf(p).resultCode, shadowOf(p).resultIntent)
    }

    /** Answers the picture chooser that `button` opens with a PNG written to the cache. */
    private fun pickPicture(from: Activity, button: Int) {
        click(from, button)
        val chooser = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val file = File(app.cacheDir, "picked.png")
        // A small 40 by 30 RGB image, enough for the screen to decode and crop.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        // Deleted first, so a non-empty profile.png afterwards can only have been written by this
        // pick.
        File(app.cacheDir, "profile.png").delete()
        // The chooser is answered with RESULT_OK and the file's Uri as data.
        shadowOf(from).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun aSavedUserIsLoggedInAgainAndReachesTheAppChooser() {
        // A saved uid, email and upass let the splash screen log in by itself; domained is cleared
        // first so the check below shows that this login set it.
        prefs.edit().putString("uid", "1").putString("email", "anna.berg@northwind.example").putString("upass", "northwind123").commit()
        SessionDetail.getInstance().domained = false
        assertEquals(AppChooseActivity::class.java.name, startedBy(start(SplashScreen::class.java)))
        assertTrue(SessionDetail.getInstance().domained)
        assertEquals("anna.berg@northwind.example", SessionDetail.getInstance().email)
    }

    @Test
    fun aSavedUserTheServerRefusesGetsTheLoginScreen() {
        prefs.edit().putString("uid", "1").putString("email", "anna.berg@northwind.example").putString("upass", "old").commit()
        // The same saved user with a password the backend refuses: the splash screen falls back to
        // the login screen.
        assertEquals(LoginActivity::class.java.name, startedBy(start(SplashScreen::class.java)))
    }

    @Test
    fun loggingInSavesTheUserSetsDomainedFromTheSessionAndOpensTheAppChooser() {
        assertEquals(AppChooseActivity::class.java.name, logIn("anna.berg@northwind.example", "northwind123"))
        // Login saves eight user fields, with the user type as a number string; values and keys
        // are compared by position.
        assertEquals(listOf("1", "anna.berg@northwind.example", "Anna", "Berg", "Northwind", "USA", "2", "northwind123"),
                listOf("uid", "email", "fname", "lname", "cname", "country", "utype", "upass").map { prefs.getString(it, null) })
        assertTrue(SessionDetail.getInstance().domained)
        // A second login as another user sets domained to false, so the flag follows each session
        // rather than staying true once set.
        logIn("tom.reed@example.com", "customer123")
        assertFalse(SessionDetail.getInstance().domained)
    }

    @Test
    fun aRefusedLoginToastsTheServersMessageAndAnEmptyFieldSendsNothing() {
        val login = start(LoginActivity::class.java)
        type(login, R.id.txtEmail to "anna.berg@northwind.example", R.id.txtPassword to "wrong")
        assertEquals("Invalid email or password", toastOnClick(login, R.id.btnLogin))
        // A refused login starts no screen and saves no uid.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(prefs.getString("uid", null))
        // With the password emptied, the check fails before any request, so the dialog never
        // shows.
        type(login, R.id.txtPassword to "")
        assertEquals("Username or Password cannot be empty", toastOnClick(login, R.id.btnLogin))
        assertFalse(busy(login))
    }

    @Test
    fun registeringWithPickedRegionAndTypeLeadsToLoginAndTheNewUserCanLogIn() {
        val reg = start(RegisterActivity::class.java)
        // Region and type are chosen through their picker screens, which also set the button
        // labels checked next.
        pick(reg, R.id.btnRegion, CountryActivity::class.java, "Canada")
        pick(reg, R.id.btnUtype, UserTypeActivity::class.java, "Cytiva")
        assertEquals(listOf("Canada", "Cytiva"), listOf(text(reg, R.id.btnRegion), text(reg, R.id.btnUtype)))
        type(reg, R.id.txtFName to "Ida", R.id.txtLName to "Nord", R.id.txtCName to "Nord Labs",
                R.id.txtBEmail to "ida.nord@example.org", R.id.txtPassword to "ida12345")
        click(reg, R.id.btnSignUp)
        var alert: AlertDialog? = null
        // Waits until the latest dialog is the one titled Success.
        waitFor { alert = ShadowAlertDialog.getLatestAlertDialog(); alert != null && shadowOf(alert).title == "Success" }
        // Nothing is started until the alert's positive button is tapped.
        assertNull(shadowOf(reg).nextStartedActivity)
        alert!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, startedBy(reg))
        // The backend stores the picked country label and the type as a number, "2" for the type
        // picked above.
        assertEquals(listOf("Canada", "2"), backend.user("ida.nord@example.org")!!.let { listOf(it["country"], it["type"]) })
        assertEquals(AppChooseActivity::class.java.name, logIn("ida.nord@example.org", "ida12345"))
    }

    @Test
    fun aPictureRegisteredWithIsShownRoundAndSavedAsProfilePng() {
        val reg = start(RegisterActivity::class.java)
        pickPicture(reg, R.id.btnEidtImage)
        // The picked image is shown as a circular drawable on the image button and written to the
        // cache as profile.png.
        assertTrue((reg.findViewById<ImageButton>(R.id.btnEidtImage).drawable as RoundedBitmapDrawable).isCircular)
        assertTrue(File(app.cacheDir, "profile.png").length() > 0)
    }

    @Test
    fun registeringWithAFieldLeftOutSendsNothingAndATakenEmailToastsTheServersMessage() {
        val reg = start(RegisterActivity::class.java)
        type(reg, R.id.txtFName to "Anna", R.id.txtLName to "Berg", R.id.txtCName to "Northwind",
                R.id.txtBEmail to "anna.berg@northwind.example", R.id.txtPassword to "x")
        // Region and type are still unpicked, so even with every text field filled the form is
        // refused before sending.
        assertEquals("Please entry all fields", toastOnClick(reg, R.id.btnSignUp))
        assertFalse(busy(reg))
        pick(reg, R.id.btnRegion, CountryActivity::class.java, "USA")
        pick(reg, R.id.btnUtype, UserTypeActivity::class.java, "Customer")
        // Now only the password is empty, which on its own also blocks the request.
        type(reg, R.id.txtPassword to "")
        assertEquals("Please entry all fields", toastOnClick(reg, R.id.btnSignUp))
        assertFalse(busy(reg))
        type(reg, R.id.txtPassword to "x")
        // With everything filled the request is sent, and the server's refusal of an existing
        // email is toasted as sent; that user's stored password stays as it was.
        assertEquals("An account already exists for anna.berg@northwind.example", toastOnClick(reg, R.id.btnSignUp))
        assertEquals("northwind123", backend.user("anna.berg@northwind.example")!!["password"])
    }

    @Test
    fun forgotPasswordToastsTheServersMessageAndAnEmptyFieldSendsNothing() {
        val forgot = start(ForgotPassActivity::class.java)
        // Tapping with the email empty toasts and sends nothing.
        assertEquals("Email cannot be empty", toastOnClick(forgot, R.id.btnReset))
        assertFalse(busy(forgot))
        type(forgot, R.id.txtEmail to "tom.reed@example.com")
        assertEquals("A password reset e-mail was sent to tom.reed@example.com", toastOnClick(forgot, R.id.btnReset))
        // A reply that is not 2xx still reaches the screen, which unlocks its controls again.
        System.setProperty("crossref.baseUrl", backend.baseUrl() + "gone/")
        // Later requests go to the gone/ path once the client is rebuilt with init.
        ServiceBuilder.instance.init(app)
        click(forgot, R.id.btnReset)
        // The dialog closes once the reply is handled, whatever its status.
        waitFor { !busy(forgot) }
        assertTrue(forgot.findViewById<Button>(R.id.btnReset).isEnabled && forgot.findViewById<EditText>(R.id.txtEmail).isEnabled)
    }

    @Test
    fun eachAppChooserTileOpensItsScreenAndReachesTheAnalyticsLog() {
        val choose = start(AppChooseActivity::class.java)
        for ((tile, screen, name) in listOf(Triple(R.id.btnSales, SalesActivity::class.java, "sales"),
                Triple(R.id.btnWhatman, WhatmanActivity::class.java, "whatman"),
                Triple(R.id.btnGenomics, GenomicsActivity::class.java, "genomics"),
                Triple(R.id.btnHiClone, HiCloneActivity::class.java, "hyclone"),
                Triple(R.id.profile, EditProfileActivity::class.java, "profile"))) {
            // Counting the log before each tap means only entries from this tap are searched,
            // though earlier tiles logged to the same list.
            val before = backend.analytics.size
            click(choose, tile)
            assertEquals(screen.name, startedBy(choose))
            // Each tile logs a click whose screen and subscreen are both the tile's name; the
            // hyclone spelling differs from the activity's name.
            waitFor { backend.analytics.drop(before).any { it["screen"] == name && it["subscreen"] == name && it["type"] == "click" } }
        }
    }

    @Test
    fun theProfileShowsTheSavedUserAndSaveSendsTheEditedAndPickedFields() {
        // newUser registers and logs in, so the profile shows this user's saved fields.
        newUser("lea.holm@example.org")
        val profile = start(EditProfileActivity::class.java)
        val fname = profile.findViewById<EditText>(R.id.txtFName)
        assertEquals(listOf("Lea", "Germany", "Distributor"), listOf(fname.text.toString(), text(profile, R.id.btnRegion), text(profile, R.id.btnUtype)))
        // The profile opens read-only; the first tap on the edit button only unlocks the fields,
        // and a later tap saves.
        assertFalse(fname.isEnabled || profile.findViewById<Button>(R.id.btnRegion).isEnabled)
        click(profile, R.id.btnEditSave)
        assertTrue(fname.isEnabled && profile.findViewById<Button>(R.id.btnRegion).isEnabled)
        fname.setText("Leah")
        pick(profile, R.id.btnRegion, CountryActivity::class.java, "Japan")
        pick(profile, R.id.btnUtype, UserTypeActivity::class.java, "Cytiva")
        assertEquals(listOf("Japan", "Cytiva"), listOf(text(profile, R.id.btnRegion), text(profile, R.id.btnUtype)))
        ShadowToast.reset()
        click(profile, R.id.btnEditSave)
        // While the save is in flight, the dialog is up and the fields are locked again.
        assertTrue(busy(profile))
        assertFalse(fname.isEnabled)
        assertEquals("Profile updated", waitForToast())
        assertFalse(busy(profile))
        // Preferences and the backend record both hold the new name, the region and type number
        // "2".
        assertEquals(listOf("Leah", "Japan", "2"), listOf("fname", "country", "utype").map { prefs.getString(it, null) })
        assertEquals(listOf("Leah", "Japan", "2"), backend.user("lea.holm@example.org")!!.let { listOf(it["fname"], it["country"], it["type"]) })
        val again = start(EditProfileActivity::class.java)
        // A fresh profile screen maps the saved type number back to its label.
        assertEquals("Cytiva", text(again, R.id.btnUtype))
        click(again, R.id.btnEditSave)
        pick(again, R.id.btnUtype, UserTypeActivity::class.java, "Customer")
        assertEquals("Profile updated", toastOnClick(again, R.id.btnEditSave))
        // The other type maps to "3".
        assertEquals("3", prefs.getString("utype", null))
        assertEquals("Customer", text(start(EditProfileActivity::class.java), R.id.btnUtype))
    }

    @Test
    fun aProfileSaveTheServerRefusesToastsItsMessageAndKeepsTheSavedFields() {
        // uid 999 is unknown to the backend, so the save is refused and the saved fname stays.
        prefs.edit().putString("uid", "999").putString("fname", "Old").commit()
        val profile = start(EditProfileActivity::class.java)
        click(profile, R.id.btnEditSave)
        type(profile, R.id.txtFName to "New")
        assertEquals("Unknown user: 999", toastOnClick(profile, R.id.btnEditSave))
        assertFalse(busy(profile))
        assertEquals("Old", prefs.getString("fname", null))
    }

    @Test
    fun aPicturePickedOnTheProfileIsUploadedWithTheUsersUid() {
        newUser("max.berg@example.org")
        val profile = start(EditProfileActivity::class.java)
        click(profile, R.id.btnEditSave)
        ShadowToast.reset()
        pickPicture(profile, R.id.btnEidtImage)
        // On the unlocked profile a picked picture is uploaded at once, with the dialog up until
        // the reply.
        assertTrue(busy(profile))
        assertEquals("Image uploaded", waitForToast())
        assertFalse(busy(profile))
        val saved = File(app.cacheDir, "profile.png").length()
        assertTrue(saved > 0)
        // The backend records the uploaded byte count as a string, and it must match the saved
        // profile.png, so the upload sends that file.
        assertEquals(saved.toString(), backend.user("max.berg@example.org")!!["imageSize"])
    }

    @Test
    fun logoutClearsTheSavedUserAndOpensTheLoginScreen() {
        prefs.edit().putString("uid", "2").putString("email", "tom.reed@example.com").commit()
        val profile = start(EditProfileActivity::class.java)
        click(profile, R.id.btnLogout)
        assertEquals(LoginActivity::class.java.name, startedBy(profile))
        // Logout empties the whole preferences file, not just uid and email.
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun changingThePasswordSendsTheSavedOneAndTheNewOneIsAcceptedAtLogin() {
        newUser("noa.lind@example.org", "first123")
        val change = start(ChangePassActivity::class.java)
        // Only the new password and its confirmation are typed; the old one is taken from
        // preferences, where newUser's login saved it.
        type(change, R.id.txtPassword to "second123", R.id.txtCPass to "second123")
        assertEquals("Password changed", toastOnClick(change, R.id.btnChangePass))
        assertFalse(busy(change))
        // The saved password follows, so a second change from the same screen is accepted too.
        type(change, R.id.txtPassword to "third123", R.id.txtCPass to "third123")
        assertEquals("Password changed", toastOnClick(change, R.id.btnChangePass))
        // Logging in with the third password shows that both changes reached the backend.
        assertEquals(AppChooseActivity::class.java.name, logIn("noa.lind@example.org", "third123"))
    }

    @Test
    fun changingThePasswordWithAFieldLeftOutOrMistypedSendsNothingAndAWrongSavedOneIsRefused() {
        newUser("eva.moss@example.org", "first123")
        val change = start(ChangePassActivity::class.java)
        type(change, R.id.txtPassword to "second123")
        click(change, R.id.btnChangePass)
        type(change, R.id.txtPassword to "", R.id.txtCPass to "second123")
        click(change, R.id.btnChangePass)
        // Either field left empty sends nothing, so no dialog came up for either tap.
        assertFalse(busy(change))
        type(change, R.id.txtPassword to "second124")
        assertEquals("Passwords do not match", toastOnClick(change, R.id.btnChangePass))
        assertFalse(busy(change))
        // Replacing the saved upass makes the request carry a wrong old password; the refusal
        // leaves the backend's password unchanged.
        prefs.edit().putString("upass", "guess").commit()
        type(change, R.id.txtPassword to "second123")
        assertEquals("The old password is not correct", toastOnClick(change, R.id.btnChangePass))
        assertEquals("first123", backend.user("eva.moss@example.org")!!["password"])
    }
}
