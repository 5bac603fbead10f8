/*
 * Installs MultiDex as soon as the application's base context is attached, before onCreate runs.
 */
package ge.com.crossrefandroid

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

class App: Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
