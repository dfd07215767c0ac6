import ai.jalbevan.passiosdk.core.config.JalbevanConfiguration
import ai.jalbevan.passiosdk.core.config.JalbevanStatus
import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

/**
 * The README's example: configures the SDK against the backend stand-in and prints the status
 * that comes back. Run it with `mvn -B test -Dtest=ConfigureExample`.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigureExample {
    @Test
    fun run() {
        val server = BackendServer().start()
        val configuration = JalbevanConfiguration(RuntimeEnvironment.getApplication(), "my-licence-key").apply {
            proxyUrl = server.url
        }
        var status: JalbevanStatus? = null
        JalbevanSDK.instance.configure(configuration) { status = it }
        while (status == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("JalbevanSDK ${JalbevanSDK.version}: $status, error: ${status?.error}")
        server.stop()
    }
}
