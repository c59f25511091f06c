/*
 * Drives the whole scan against a MockWebServer portal. verifiedCase queues a case reply, enters
 * it and takes that request off the server. Each test then queues the filing reply, taps SCAN THIS
 * DEVICE and waits up to 240 seconds, since a scan lasts three real minutes. The report body is
 * parsed as JSON and checked field by field.
 */
package com.elvilix.deviceagent

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each scan lasts three real minutes (submitReport waits on System.currentTimeMillis). */
@RunWith(RobolectricTestRunner::class)
class ScanReportTest {
    private val portal = MockWebServer()
    private val failed = "Something went wrong filing the report. Please let your investigator know."

    @Before
    fun startPortal() {
        portal.start()
        System.setProperty("portal.url", portal.url("/api/").toString())
    }

    @After
    fun stopPortal() = portal.shutdown()

    private fun verifiedCase(): Screens {
        portal.enqueue(MockResponse().setBody(
            """{"ok":true,"case":{"caseNumber":"2026-0417-A","clientName":"Dana Whitfield","title":"Suspected stalkerware"}}"""
        ))
        val screens = Screens()
        screens.type("2026-0417-A")
        screens.tap("VERIFY CASE")
        assertTrue(screens.waitFor("[+] CASE VERIFIED"))
        // Takes the lookup request off the server, so that the next takeRequest in a test returns
        // the report POST.
        portal.takeRequest()
        return screens
    }

    @Test
    fun scanFilesTheReportToTheCase() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            versionName = "2.1"
            // The install time is in epoch milliseconds; the report must carry only its date part,
            // as checked below.
            firstInstallTime = 1_709_294_400_000 // 2024-03-01T12:00Z
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.notes"; nonLocalizedLabel = "Notes" }
        })
        verifiedCase().use { screens ->
            portal.enqueue(MockResponse().setBody("""{"ok":true,"reportId":"r-1","appCount":7}"""))
            screens.tap("SCAN THIS DEVICE")
            // This is checked straight after the tap, before any waiting, so the progress starts
            // at 0%.
            assertTrue(screens.shows("[*] SCANNING DEVICE... 0%"))
            assertTrue(screens.waitFor("[+] REPORT FILED", 240))
            assertTrue(screens.shows("7 applications logged to your case file."))

            val request = portal.takeRequest()
            assertEquals("/api/cases/2026-0417-A/reports", request.path)
            val report = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
            assertEquals("android", report["platform"]!!.jsonPrimitive.content)
            assertTrue(report.keys.containsAll(listOf("deviceLabel", "hostname", "osInfo", "system", "network", "volumes")))
            // single fails unless the notes package appears exactly once among the reported apps.
            val notes = report["installedApps"]!!.jsonArray.map { it.jsonObject }.single { it["bundleId"]!!.jsonPrimitive.content == "org.example.notes" }
            assertEquals("Notes", notes["name"]!!.jsonPrimitive.content)
            assertEquals("2024-03-01", notes["installedAt"]!!.jsonPrimitive.content)
            assertEquals(35, report["raw"]!!.jsonObject["sdkInt"]!!.jsonPrimitive.int)
        }
    }

    @Test
    fun failedFilingReturnsToTheVerifiedCase() {
        verifiedCase().use { screens ->
            portal.enqueue(MockResponse().setBody("""{"ok":false,"error":"rejected"}"""))
            screens.tap("SCAN THIS DEVICE")
            assertTrue(screens.waitFor(failed, 240))
            assertTrue(screens.shows("[+] CASE VERIFIED"))
            assertTrue(screens.shows("SCAN THIS DEVICE"))
        }
    }
}
