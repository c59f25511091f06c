/*
 * Reads device state from Android system services and Build constants and maps it into report data
 * objects. The object keeps no state, so its methods can be called in any order and each returns
 * its section directly. Most lookups sit in try/catch blocks, so a failed service call yields null
 * fields or partial lists rather than an exception. getDeviceRawInfo and getInstalledApps' outer
 * package query are not guarded this way.
 */
package com.elvilix.deviceagent

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.os.storage.StorageManager
import android.text.format.Formatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Scans the Android device for all report sections:
 * - Installed apps
 * - Device raw info
 * - System info
 * - Network info
 * - Volumes
 */
object DeviceScanner {

    /** Installed apps using PackageManager */
    fun getInstalledApps(context: Context): List<InstalledApp> {
        val pm = context.packageManager
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)

        // Entries with the same label and package keep only the first one. The list is then sorted
        // by label ignoring case, so "camera" comes before "Maps".
        return packages
            .map { appInfo ->
                val name = try {
                    // A label lookup failure falls back to the package name, so name is never
                    // null.
                    pm.getApplicationLabel(appInfo).toString()
                } catch (_: Exception) {
                    appInfo.packageName
                }
                val pkgInfo = try {
                    // A null pkgInfo leaves both version and installedAt null for that app.
                    pm.getPackageInfo(appInfo.packageName, 0)
                } catch (_: Exception) {
                    null
                }
                val installDate = pkgInfo?.let {
                    // No time zone is set, so firstInstallTime (epoch milliseconds) is rendered as
                    // a date in the device's default zone.
                    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                    try {
                        formatter.format(Date(it.firstInstallTime))
                    } catch (_: Exception) {
                        null
                    }
                }

                InstalledApp(
                    name = name,
                    version = pkgInfo?.versionName,
                    bundleId = appInfo.packageName,
                    path = appInfo.sourceDir,
                    installedAt = installDate,
                )
            }
            .distinctBy { "${it.name}|${it.bundleId}" }
            .sortedBy { it.name.lowercase() }
    }

    /** Device raw info */
    fun getDeviceRawInfo(): DeviceRawInfo {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Size of the data partition is block count times block size, for example 1,000,000 blocks
        // × 4096 = 4,096,000,000 bytes.
        val totalBytes = stat.blockCountLong * stat.blockSizeLong
        // Dividing by 2^30 turns 4,096,000,000 bytes into 3.81, which is formatted as "3.8" with
        // no unit suffix.
        val totalGb = totalBytes / (1024.0 * 1024.0 * 1024.0)

        return DeviceRawInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            androidVersion = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT,
            totalStorageGb = String.format(Locale.ROOT, "%.1f", totalGb),
        )
    }

    /** System info */
    fun getSystemInfo(context: Context): SystemInfo {
        // RAM
        val ramGb = try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memInfo)
            // totalMem is in bytes and gets a " GB" suffix here, unlike totalStorageGb.
            val totalBytes = memInfo.totalMem
            "%.1f GB".format(Locale.ROOT, totalBytes / (1024.0 * 1024.0 * 1024.0))
        } catch (_: Exception) {
            null
        }

        // Uptime
        val uptime = try {
            // elapsedRealtime counts milliseconds since boot including deep sleep. For example,
            // 90061 s gives 1 day, (3661 / 3600) = 1 hour and (61 / 60) = 1 minute, so "1d 1h 1m".
            val elapsed = SystemClock.elapsedRealtime() / 1000
            val days = elapsed / 86400
            val hours = (elapsed % 86400) / 3600
            val mins = (elapsed % 3600) / 60
            "${days}d ${hours}h ${mins}m"
        } catch (_: Exception) {
            null
        }

        // With no reported ABI, arch falls back to Build.HARDWARE, while cpu stays null.
        val arch = Build.SUPPORTED_ABIS
            ?.firstOrNull()
            ?: Build.HARDWARE

        // The first two arguments are positional. cpu equals architecture whenever an ABI is
        // reported.
        return SystemInfo(
            Build.MANUFACTURER,
            Build.MODEL,
            architecture = arch,
            memoryTotal = ramGb,
            cpu = Build.SUPPORTED_ABIS?.firstOrNull(),
            uptime = uptime,
            timezone = TimeZone.getDefault().id,
        )
    }

    /** Network info */
    fun getNetworkInfo(context: Context): NetworkInfo {
        // Addresses added before an exception are kept, so a failure can return a partial list.
        val ipv4 = mutableListOf<String>()
        var isVpn = false

        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val capabilities = activeNetwork?.let { cm.getNetworkCapabilities(it) }
            // A null network or null capabilities makes isVpn false.
            isVpn = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true

            // Get link properties for IPv4 addresses
            val linkProps = activeNetwork?.let { cm.getLinkProperties(it) }
            linkProps?.linkAddresses?.forEach { linkAddr ->
                val ip = linkAddr.address.hostAddress
                if (ip != null && !ip.contains(":") && ip != "127.0.0.1") {
                    ipv4.add(ip)
                }
            }
        } catch (_: Exception) {
            // Network info not available
        }

        // Wi-Fi info (basic)
        var wifiSsid: String? = null
        try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = wm.connectionInfo
            val ssid = connectionInfo?.ssid
            // The "<unknown ssid>" placeholder is skipped. Quotes are stripped, so "\"HomeNet\""
            // becomes HomeNet.
            if (ssid != null && ssid.isNotBlank() && ssid != "<unknown ssid>") {
                wifiSsid = ssid.removeSurrounding("\"")
            }
        } catch (_: Exception) {
            // Wi-Fi info not available
        }

        // Only the IPv4 list, SSID and VPN flag are filled. The two other list arguments are
        // always empty.
        return NetworkInfo(
            ipv4,
            emptyList(),
            wifiSsid,
            emptyList(),
            isVpn,
        )
    }

    /** Volumes / storage info */
    fun getVolumes(context: Context): List<VolumeInfo> {
        val volumes = mutableListOf<VolumeInfo>()
        try {
            // When StatFs succeeds, the internal entry is always first, with sizes formatted in
            // the context's locale.
            val stat = StatFs(Environment.getDataDirectory().path)
            val total = Formatter.formatShortFileSize(context, stat.totalBytes)
            val free = Formatter.formatShortFileSize(context, stat.availableBytes)
            volumes.add(VolumeInfo("Internal storage", total, free, false))

            // Removable volumes
            val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // Only removable volumes are listed, with null sizes. A failure here keeps the
            // internal entry already added.
            sm.storageVolumes.forEach { vol ->
                if (vol.isRemovable) {
                    val desc = vol.getDescription(context) ?: "Removable volume"
                    volumes.add(VolumeInfo(desc, null, null, true))
                }
            }
        } catch (_: Exception) {
            // Storage info not available
        }
        // Empty if the StatFs call failed.
        return volumes
    }

    /** OS info string for the report */
    fun getOsInfo(): String =
        "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"

    /** Human-readable device label */
    fun getDeviceLabel(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}"
}
