package ge.com.crossrefandroid

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Retrofit picks its platform once, from java.vm.name: as "Dalvik" it hands replies to the main
 * looper, as on a device, instead of an OkHttp thread.
 */
class MainLooperReplies : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, Thread.currentThread().contextClassLoader)
        } finally {
            System.setProperty("java.vm.name", vmName)
        }
    }
}
