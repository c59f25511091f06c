/*
 * Checks the first screen: the heading shows, and VERIFY CASE stays disabled until something is
 * typed. No portal is started because nothing is sent.
 */
package com.elvilix.deviceagent

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnCaseEntry() {
        Screens().use { screens ->
            assertTrue(screens.shows("SWIFT CYBERSECURITY"))
            assertFalse(screens.enabled("VERIFY CASE"))
            screens.type("2026-0417-A")
            assertTrue(screens.enabled("VERIFY CASE"))
        }
    }
}
