package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

class HiCloneTest : BackendTest() {
    @Test
    fun overlayFadesAndSampleLogsTheClickAndOpensItsLink() {
        ShadowChoreographer.setPaused(true) // frames follow the clock, as on a device
        val hyclone = Robolectric.buildActivity(HiCloneActivity::class.java).setup().get()
        val overlay = hyclone.findViewById<View>(R.id.overlay)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(1f, overlay.alpha)
        waitFor { overlay.visibility == View.GONE }
        assertEquals(0f, overlay.alpha)

        val before = backend.analytics.size
        hyclone.findViewById<Button>(R.id.btnSample).performClick()
        val link = waitForStart(hyclone)
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://www.vendor.example/en/us/solutions/bioprocessing/products-and-solutions/upstream-bioprocessing/" +
            "cell-culture-solutions?extcmp=CY20083-GL-appo-path-app#request-a-product-sample", link.dataString)
        waitFor {
            backend.analytics.drop(before).any {
                it["screen"] == "hyclone" && it["subscreen"] == "requestsample" && it["type"] == "click"
            }
        }
    }
}
