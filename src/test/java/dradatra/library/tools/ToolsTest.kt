package dradatra.library.tools

import android.Manifest
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** The library's helpers that the parsers and the permission requests rest on. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    @Test
    fun substringCutsBetweenTheWords() {
        assertEquals("b", "a[b]c".substring("[", "]"))
        // The end word also stands before the start word, or is the same word.
        assertEquals("85", "1회차 스피또 제85회".substring("제", "회"))
        assertEquals("b", "a|b|c".substring("|", "|"))
        // A start word that is not there starts at 0, as no start word does.
        assertEquals("abc", "abc=".substring("?q", "="))
    }

    @Test
    fun anErrorWithNoBodyIsAnIllegalState() {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(404, -1); it.close() }
            start()
        }
        try {
            val error = runCatching { HtmlParser.parse("http://localhost:${server.address.port}/") }.exceptionOrNull()
            assertTrue("$error", error is IllegalStateException && error.message!!.startsWith("responseCode: 404"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aGrantedPermissionBesideADeniedOneIsNotNeverAskAgain() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertFalse(PermissionUtils.isRequestGranted(activity, mapOf(Manifest.permission.CAMERA to true, Manifest.permission.POST_NOTIFICATIONS to false)))
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals(false to true, prefs.getBoolean(Manifest.permission.CAMERA, false) to prefs.getBoolean(Manifest.permission.POST_NOTIFICATIONS, false))
    }
}
