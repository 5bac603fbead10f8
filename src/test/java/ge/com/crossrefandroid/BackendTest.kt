package ge.com.crossrefandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.core.content.FileProvider
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.ServiceBuilder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stubs.StubBackend

/** Runs the app's screens against the stand-in in stubs/, as the launcher would, with a fresh client. */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    @Before
    fun pointAtStub() {
        System.setProperty("crossref.baseUrl", backend.baseUrl())
        ServiceBuilder.instance.cookies.clear()
        ServiceBuilder.instance.init(RuntimeEnvironment.getApplication())
        DataHelper.instance.arrSelectedIndex = arrayListOf()
        DataHelper.instance.arrSelectedItems = arrayListOf()
        SessionDetail.getInstance().email = ""
        // FileProvider keeps the roots it first saw, and each test has its own files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()
    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Set while the progress dialog is up: the screen has sent and not yet handled the reply. */
    fun busy(a: Activity) = a.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0

    /** Idles the main looper until cond holds (replies arrive there) or 10 s pass. */
    fun waitFor(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun waitForStart(from: Activity): Intent {
        var next: Intent? = null
        waitFor { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    fun waitForToast(): String {
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Starts a landing screen and sees its overlay shown for a second, then faded and gone. */
    fun <T : Activity> overlayFades(cls: Class<T>): T {
        ShadowChoreographer.setPaused(true) // frames follow the clock, as on a device
        val activity = start(cls)
        val overlay = activity.findViewById<View>(R.id.overlay)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(1f, overlay.alpha)
        waitFor { overlay.visibility == View.GONE }
        assertEquals(0f, overlay.alpha)
        return activity
    }

    companion object {
        val backend: StubBackend = StubBackend.start(0)
    }
}
