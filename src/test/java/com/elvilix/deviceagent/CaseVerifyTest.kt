/*
 * Checks case entry against a MockWebServer that stands in for the portal. Each test queues a
 * reply, types a case number, taps VERIFY CASE and then reads the screen. ApiClient reads
 * portal.url on each call, so setting it in startPortal sends every request to this server.
 */
package com.elvilix.deviceagent

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaseVerifyTest {
    private val portal = MockWebServer()
    private lateinit var screens: Screens

    @Before
    fun startPortal() {
        portal.start()
        System.setProperty("portal.url", portal.url("/api/").toString())
    }

    @After
    fun stop() {
        screens.close()
        portal.shutdown()
    }

    @Test
    fun heldCaseShowsTheCard() {
        portal.enqueue(MockResponse().setBody(
            """{"ok":true,"case":{"caseNumber":"2026-0417-A","clientName":"Dana Whitfield","title":"Suspected stalkerware","discipline":"Mobile Forensics"}}"""
        ))
        screens = Screens()
        // The input is padded and lower-case; the path asserted below shows it reaches the portal
        // trimmed and upper-cased.
        screens.type(" 2026-0417-a ")
        screens.tap("VERIFY CASE")
        assertTrue(screens.waitFor("[+] CASE VERIFIED"))
        assertTrue(screens.shows("Dana Whitfield"))
        assertTrue(screens.shows("2026-0417-A — Suspected stalkerware"))
        assertTrue(screens.shows("Mobile Forensics"))
        assertEquals("/api/cases/2026-0417-A", portal.takeRequest().path)
    }

    @Test
    fun unknownCaseAndUnreachablePortalStayOnEntry() {
        // With ok false, case decodes as null, and the screen reports not found; the extra error
        // key is ignored.
        portal.enqueue(MockResponse().setBody("""{"ok":false,"error":"No case X-1"}"""))
        screens = Screens()
        screens.type("X-1")
        screens.tap("VERIFY CASE")
        assertTrue(screens.waitFor("Case number not found. Please double-check and try again."))
        assertTrue(screens.shows("X-1"))
        assertTrue(screens.enabled("VERIFY CASE"))

        // With the server down, the second tap cannot connect, which shows a different message
        // from not-found, and the button stays enabled so the user can retry.
        portal.shutdown()
        screens.tap("VERIFY CASE")
        assertTrue(screens.waitFor("Could not reach the Brightfield Research portal. Check your connection."))
        assertTrue(screens.enabled("VERIFY CASE"))
    }
}
