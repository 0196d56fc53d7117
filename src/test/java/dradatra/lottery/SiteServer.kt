package dradatra.lottery

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Runs the site replacement (stubs/site/Server.java) as its own process on 127.0.0.1:443, once per
 * test JVM; the hosts file and trust store in surefire's argLine point the app's URLs at it.
 */
object SiteServer {

    // Kept in the system properties, which every Robolectric sandbox shares.
    private var process: Process?
        get() = System.getProperties()["site.server.process"] as Process?
        set(value) {
            if (value == null) System.getProperties().remove("site.server.process")
            else System.getProperties()["site.server.process"] = value
        }

    fun isUp(): Boolean = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500); true }
    } catch (e: Exception) {
        false
    }

    fun start() {
        synchronized(System.getProperties()) {
            if (isUp()) return
            val java = File(System.getProperty("java.home"), "bin/java").path
            val started = ProcessBuilder(java, "stubs/site/Server.java", "443").redirectErrorStream(true).start()
            process = started
            Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
            val line = started.inputStream.bufferedReader().readLine()
            // Another test JVM may have bound the port in the meantime; its server serves the same pages.
            check(line != null && line.startsWith("listening") || isUp()) { "site replacement did not start: $line" }
        }
    }

    /** Stops the server if this test JVM started it. */
    fun stop() {
        synchronized(System.getProperties()) {
            process?.destroy()
            process?.waitFor()
            process = null
        }
    }
}
