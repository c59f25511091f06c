package com.elvilix.deviceagent

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's run command (not part of the test run): starts MainActivity against the portal at
 * -Dportal.url, enters -Dcase, taps VERIFY CASE and SCAN THIS DEVICE, and prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
class CaseRun {
    @Test
    fun run() = Screens().use { screens ->
        fun print(name: String) = println("--- $name ---\n" + screens.texts().joinToString("\n"))
        print("start")
        screens.type(System.getProperty("case", ""))
        screens.tap("VERIFY CASE")
        screens.waitFor("[+] CASE VERIFIED")
        print("after VERIFY CASE")
        if (screens.shows("SCAN THIS DEVICE")) {
            screens.tap("SCAN THIS DEVICE")
            print("scanning")
            screens.waitFor("[+] REPORT FILED", 240)
            print("after the scan")
        }
    }
}
