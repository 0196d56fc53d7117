package dradatra.library.tools

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * HtmlParser
 *
 * @property log Log
 * @property defaultTimeout Int
 */
object HtmlParser {
    private val log = Log(HtmlParser::class.java.simpleName)

    /**
     * Default in milliseconds for both the connect and read timeouts. A call that omits timeout
     * reads it at that moment, so a change applies to later calls.
     */
    var defaultTimeout = 2000

    /**
     * Parse
     *
     * @param url String
     * @param charset String
     * @param timeout Int
     * @param configure configures the connection before the request is sent
     * @return List<String> trimmed, non-empty lines of the response body
     * @throws IllegalStateException if the response code is 400 or higher
     */
    fun parse(
        url: String,
        charset: String = "UTF-8",
        timeout: Int = defaultTimeout,
        configure: ((HttpURLConnection) -> Unit)? = null): List<String> {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.useCaches = false
        conn.connectTimeout = timeout
        conn.readTimeout = timeout

        // Runs after the defaults above, so it can override them. It runs before responseCode,
        // whose read sends the request, so later settings would come too late.
        configure?.invoke(conn)

        val code = conn.responseCode
        when (code < HttpURLConnection.HTTP_BAD_REQUEST) {
            true -> if (code != HttpURLConnection.HTTP_OK) log.w { "parse() - responseCode: $code" }
            else -> log.e { "parse() - responseCode: $code" }
        }

        // The body is collected for error codes too, so the exception below can carry it. An error
        // with no body has no error stream, and the exception then carries no body.
        val result = mutableListOf<String>()
        try {
            (if (code < HttpURLConnection.HTTP_BAD_REQUEST) conn.inputStream else conn.errorStream)?.use { stream ->
                BufferedReader(InputStreamReader(stream, charset)).use { reader ->
                    var line = reader.readLine()
                    // Lines are trimmed and blank ones dropped, e.g. "  <p>a</p>  " gives
                    // "<p>a</p>" and "   " gives nothing.
                    while (line != null) {
                        val text = line.trim()
                        if (text.isNotEmpty()) { result += text }
                        line = reader.readLine()
                    }
                }
            }
        } finally {
            // Runs even if reading throws.
            conn.disconnect()
        }
        // Comes after reading so the message includes the error body. Codes below 400 other than
        // 200, e.g. 204 or 302, are only logged and return normally.
        check(code < HttpURLConnection.HTTP_BAD_REQUEST) { "responseCode: $code\n${result.joinToNewLine()}" }
        return result
    }
}
