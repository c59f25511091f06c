/*
 * Checks DeviceScanner's readers against Robolectric shadows: installed packages, a moved-on
 * clock, memory info, StatFs stats and storage volumes. Each test sets the shadow state first,
 * then calls the scanner and compares its formatted strings or VolumeInfo values.
 */
package com.elvilix.deviceagent

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceScannerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Gives the package a label so that getInstalledApps reports it alongside Robolectric's own
     * packages, which is why results are filtered to org.example. below.
     */
    private fun install(pkg: String, label: String) =
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })

    @Test
    fun installedAppsKeepEachNameAndPackageSortedIgnoringCase() {
        install("org.example.b", "beta")
        install("org.example.a", "Alpha")
        // Two apps share the label Alpha, so both must survive; the list is not deduplicated by
        // name, and the order between those two is left unchecked.
        install("org.example.c", "Alpha")
        val apps = DeviceScanner.getInstalledApps(context).filter { it.bundleId!!.startsWith("org.example.") }
        assertEquals(listOf("Alpha", "Alpha", "beta"), apps.map { it.name })
        assertEquals(setOf("org.example.a", "org.example.c"), apps.take(2).map { it.bundleId }.toSet())
    }

    @Test
    fun uptimeMemoryAndStorageFormats() {
        // 93,784 s = 86,400 + 7,200 + 180 + 4, so the expected uptime keeps days, hours and
        // minutes and drops the 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(93_784)) // 1 day, 2 h, 3 min, 4 s
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 6 × 1024³ bytes must read "6.0 GB", so memory is divided by 1024³ and shown with one
        // decimal.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 6L * 1024 * 1024 * 1024 })
        val system = DeviceScanner.getSystemInfo(context)
        assertEquals("1d 2h 3m", system.uptime)
        assertEquals("6.0 GB", system.memoryTotal)

        // 15,000,000 × 4096 = 61,440,000,000 bytes, and divided by 1024³ that is about 57.22,
        // shown as "57.2".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15_000_000, 0, 0) // 4096-byte blocks
        assertEquals("57.2", DeviceScanner.getDeviceRawInfo().totalStorageGb)
    }

    @Test
    fun removableVolumesCarryNoSizes() {
        // Gives the data directory stats so that the internal volume gets sizes, unlike the SD
        // card.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500)
        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        shadowOf(sm).addStorageVolume(
            StorageVolumeBuilder("sd", File("/storage/sd"), "SD card", UserHandle.getUserHandleForUid(0), "mounted")
                .setIsRemovable(true).build()
        )
        val volumes = DeviceScanner.getVolumes(context)
        assertEquals("Internal storage", volumes.first().name)
        assertNotNull(volumes.first().sizeTotal)
        // The removable volume keeps its description and removable flag, but both sizes are null.
        assertEquals(VolumeInfo("SD card", null, null, true), volumes.last())
    }
}
