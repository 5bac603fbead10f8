package ge.com.crossrefandroid

import ge.com.crossrefandroid.activity.SplashScreen
import org.junit.Test
import org.robolectric.Robolectric

/** The app's start (README): the launcher under Robolectric against the stand-in; prints the screen it reaches. */
class StartApp : BackendTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        println("Reached: " + waitForStart(splash).component!!.className)
    }
}
