/*
 * Exposes an app self-update flow to JavaScript as Expo module functions: reading the installed
 * version, downloading a file into the app's external files dir with DownloadManager, polling or
 * cancelling that download by the id startDownload returns, hashing a downloaded apk and reading
 * its version code, and handing it to the system installer once the unknown-apps grant is given.
 * Every function reaches Android through the reactContext getter, which is looked up again on each
 * call, and most use `!!` on it, so they throw when it is null. Uri strings coming from JavaScript
 * become Files through uriToFile.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.security.MessageDigest

class AppUpdateModule : Module() {
    /**
     * Fetched on each access rather than cached; when null it calls AppLog.reportMissingContext() but still returns
     * null.
     */
    val reactContext: ReactApplicationContext?
        get() = appContext.reactContextHolder.get().also {
            if (it == null) {
                AppLog.reportMissingContext()
            }
        }

    override fun definition() = ModuleDefinition {
        Name("PririvanAppUpdate")

        // Version of the installed app, read at runtime.
        Function("installedBuild") {
            val ctx = reactContext!!
            @Suppress("DEPRECATION")
            val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            // A null versionName becomes "", and versionCode is a Double from the companion
            // helper.
            mapOf(
                "versionName" to (info.versionName ?: ""),
                "versionCode" to info.versionCode(),
            )
        }

        // Hex SHA-256 of the file behind a file uri.
        AsyncFunction("sha256") { uri: String ->
            val file = uriToFile(uri) ?: return@AsyncFunction ""
            // The file is read in DEFAULT_BUFFER_SIZE chunks, so a large apk is never held in
            // memory at once; read returns -1 at end of stream, which ends the loop.
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var read = input.read(buffer)
                while (read >= 0) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            // Each byte becomes two lowercase hex digits, for example 0x0a gives "0a" and a
            // negative byte such as -1 gives "ff", so the 32-byte digest yields 64 characters.
            digest.digest().joinToString("") { "%02x".format(it) }
        }

        // Version code of the apk behind a file uri, or null if it can't be read.
        AsyncFunction("apkBuild") { uri: String ->
            val file = uriToFile(uri) ?: return@AsyncFunction null
            // getPackageArchiveInfo returns null for a file it cannot parse as a package, so that
            // null reaches the caller instead of an exception.
            val info = reactContext!!.packageManager.getPackageArchiveInfo(file.path, 0)
            info?.versionCode()
        }

        // "Install unknown apps" is a per-app grant on O+; before O there is nothing to check.
        Function("canInstall") {
            val ctx = reactContext!!
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return@Function true
            }
            ctx.packageManager.canRequestPackageInstalls()
        }

        // Opens this app's "install unknown apps" settings page.
        Function("openInstallSettings") {
            val ctx = reactContext!!
            // Below O no intent is started and the call does nothing; NEW_TASK is needed because
            // the context here is not an Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val uri = Uri.fromParts("package", ctx.packageName, null)
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    uri,
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            }
        }

        // Hands the local apk to the system package installer.
        Function("install") { uri: String ->
            val ctx = reactContext!!
            val apk = uriToFile(uri) ?: return@Function
            // The authority must match a FileProvider declared for this package whose paths cover
            // the apk, otherwise getUriForFile throws; a content uri is used because file uris
            // passed to other apps are rejected on N and above.
            val contentUri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", apk)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(contentUri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            ctx.startActivity(intent)
        }

        // Starts a DownloadManager download into the app's external files dir and
        // returns its id.
        Function("startDownload") { url: String, relPath: String ->
            val ctx = reactContext!!
            // relPath is relative to getExternalFilesDir(null), the same dir downloadsDir reports;
            // the long id goes back as a Double because JavaScript numbers are doubles.
            val request = DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalFilesDir(ctx, null, relPath)
            downloadManager!!.enqueue(request).toDouble()
        }

        // Status of a DownloadManager download by id: {status, bytes?, total?, reason?, path?}.
        // An unknown id reports "missing".
        Function("downloadStatus") { id: Double ->
            val dm = downloadManager ?: return@Function defaultDownloadStatus()
            // The Double id from JavaScript is turned back into the Long that DownloadManager
            // uses.
            val query = DownloadManager.Query().setFilterById(id.toLong())
            dm.query(query).use { cursor ->
                if (!cursor.moveToFirst()) return@Function defaultDownloadStatus()
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        val file = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                            ?.let { uriToFile(it) }
                        buildMap {
                            put("status", "successful")
                            // path is null when the uri is missing or the file no longer exists.
                            put("path", if (file?.exists() == true) file.absolutePath else null)
                        }
                    }
                    DownloadManager.STATUS_FAILED -> mapOf(
                        "status" to "failed",
                        "reason" to cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)),
                    )
                    else -> buildMap<String, Any?> {
                        put(
                            "status",
                            when (status) {
                                // Only PAUSED, PENDING and RUNNING reach this branch, so the
                                // fallback names RUNNING.
                                DownloadManager.STATUS_PAUSED -> "paused"
                                DownloadManager.STATUS_PENDING -> "pending"
                                else -> "running"
                            },
                        )
                        put(
                            "bytes",
                            cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)).toDouble(),
                        )
                        // DownloadManager reports -1 while the size is unknown; coerceAtLeast
                        // turns that into 0.0, unlike the -1.0 of the missing default.
                        put(
                            "total",
                            cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)).coerceAtLeast(0L).toDouble(),
                        )
                    }
                }
            }
        }

        // Removes a DownloadManager download by id.
        Function("cancelDownload") { id: Double ->
            val dm = downloadManager ?: return@Function
            // remove also deletes any file the download already wrote.
            dm.remove(id.toLong())
            return@Function
        }

        Function("downloadsDir") {
            // getExternalFilesDir can return null when shared storage is unavailable, and both
            // entries are then null.
            val dir = reactContext!!.getExternalFilesDir(null)
            mapOf(
                "dir" to dir?.absolutePath,
                "dirUri" to dir?.let { Uri.fromFile(it).toString() },
            )
        }
    }

    /**
     * as? gives null when the service is not a DownloadManager; the getter itself still throws if
     * reactContext is null.
     */
    val downloadManager: DownloadManager?
        get() = reactContext!!.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

    /**
     * Only the path part of the uri is used and the scheme is ignored, so a non-file uri with a
     * path also yields a File; a uri with no path logs and returns null.
     */
    private fun uriToFile(value: String): File? =
        Uri.parse(value)
            .path
            ?.let(::File)
            .also {
                if (it == null) {
                    AppLog.log("not a file")
                }
            }

    companion object {
        /**
         * Same keys as the live status maps, so callers can read every field without checks.
         */
        @JvmStatic
        fun defaultDownloadStatus(): Map<String, Any?> =
            mapOf(
                "status" to "missing",
                "bytes" to 0.0,
                "total" to -1.0,
                "reason" to 0,
                "path" to null,
            )

        @JvmStatic
        fun uriToFile(module: AppUpdateModule, value: String): File? = module.uriToFile(value)

        @JvmStatic
        fun getVersionCode(module: AppUpdateModule, info: PackageInfo): Double = info.versionCode()

        // On P and above longVersionCode also carries versionCodeMajor in its high bits; earlier
        // releases only have the int versionCode.
        fun PackageInfo.versionCode(): Double =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                longVersionCode.toDouble()
            } else {
                @Suppress("DEPRECATION")
                versionCode.toDouble()
            }
    }
}
