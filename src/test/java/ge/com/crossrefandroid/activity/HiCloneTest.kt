/*
 * Runs the shared overlay-fade check on this screen. It then checks that the sample button opens
 * its fixed web page with a view intent and that a matching click event reaches the backend's
 * analytics.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.widget.Button
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import org.junit.Assert.assertEquals
import org.junit.Test

class HiCloneTest : BackendTest() {
    @Test
    fun overlayFadesAndSampleLogsTheClickAndOpensItsLink() {
        val hyclone = overlayFades(HiCloneActivity::class.java)

        // Counting entries first lets the later wait drop every earlier event, so only an event
        // logged by this click can satisfy it.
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
