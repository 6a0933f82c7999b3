/*
 * Tests ForecaWebClient against a MockWebServer at /radar/ with login demo and password secret.
 * Answers are queued in order, so each test sets out the exact sequence of authenticate,
 * capabilities and tile calls it expects, then reads the recorded requests back in that order.
 */
package yo.radar.foreca.client

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.setSetting

@RunWith(RobolectricTestRunner::class)
class ForecaWebClientTest {
    @get:Rule
    val server = MockWebServer()

    @Before
    fun setUp() {
        setSetting("radar_base_url", server.url("/radar/").toString())
        setSetting("radar_login", "demo")
        setSetting("radar_password", "secret")
    }

    private fun answer(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun token(token: String, expiresIn: Int) = answer(200, """{"access_token":"$token","expires_in":$expiresIn}""")

    private fun authorization() = server.takeRequest().getHeader("Authorization")

    @Test
    fun authenticatesOnceForCapabilitiesAndTiles() {
        token("t1", 3600)
        answer(200, """{"times":["2026-12-16T05:00:00Z"]}""")
        // Raw bytes for the tile body.
        server.enqueue(MockResponse().setBody(Buffer().write(byteArrayOf(1, 2, 3))))
        val client = ForecaWebClient()
        assertEquals(listOf("2026-12-16T05:00:00Z"), client.getCapabilities()!!.times)
        // getTile takes x, y, z, duration and a time in ms, as the recorded path tile/3/1/2 with a
        // time of 1000 ms shows below.
        assertArrayEquals(byteArrayOf(1, 2, 3), client.getTile(1, 2, 3, 0, 1_000))
        // One authentication, sent as a form body, serves both later calls.
        assertEquals("user=demo&password=secret", server.takeRequest().body.readUtf8())
        assertEquals("Bearer t1", authorization())
        val tile = server.takeRequest()
        // 1,000 ms formats as 00:00:01 on the epoch day, with the colons percent-encoded in the
        // query.
        assertEquals("/radar/tile/3/1/2?time=1970-01-01T00%3A00%3A01Z&duration=0", tile.path)
        assertEquals("Bearer t1", tile.getHeader("Authorization"))
    }

    @Test
    fun rejectedTileIsEmptyAndFailedAuthenticationGivesNull() {
        token("t1", 3600)
        answer(400, "{}")
        // A 400 tile answer gives an empty array, not null.
        assertArrayEquals(byteArrayOf(), ForecaWebClient().getTile(9, 0, 2, 0, 0))
        answer(401, "{}")
        // A 401 answer gives null.
        assertNull(ForecaWebClient().getCapabilities())
        // Three requests: authenticate and tile for the first client, then one answered 401 for
        // the second.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun authenticatesAgainAfter401OnExpiredToken() {
        // A token valid for zero seconds, answered with 401 on first use.
        token("t1", 0)
        answer(401, "{}")
        token("t2", 3600)
        answer(200, """{"times":[]}""")
        val client = ForecaWebClient()
        // The 401 gives null; the call itself does not retry.
        assertNull(client.getCapabilities())
        // The next call authenticates again and gets t2.
        assertEquals(listOf<String>(), client.getCapabilities()!!.times)
        // Skips each authenticate request to reach the two capabilities calls.
        server.takeRequest()
        assertEquals("Bearer t1", authorization())
        server.takeRequest()
        assertEquals("Bearer t2", authorization())
    }
}
