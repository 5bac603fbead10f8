/*
 * Checks that, with no saved preferences, the splash screen starts nothing at once and opens the
 * login screen after the main looper is advanced two seconds.
 */
package ge.com.crossrefandroid.activity

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Test
    fun withNothingSavedTheLoginScreenOpensAfterTheDelay() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        // Advancing the paused main looper two seconds runs any delayed posts due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
