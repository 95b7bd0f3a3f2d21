/*
 * Exercises the app-update module under Robolectric in two ways: through the holder's named calls,
 * and through FileDownloadTask selected by number. Each test writes real files into the
 * application's external files directory. The apk tests run aapt on the machine to build a minimal
 * archive, so aapt and the framework resource apk at the fixed path must be installed. Download
 * tests read the shadow DownloadManager's request table to see what the module enqueued and
 * removed. The holder, module and shadows are instance fields, so JUnit builds them afresh for
 * every test method.
 */
package unnamed

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import host.createModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** An apk of [packageName] with [versionCode], made by examples/make-apk's aapt call. */
fun makeApk(file: File, versionCode: Int, packageName: String = "id.pririvan"): File {
  // The manifest goes in a fresh temporary directory, so the fixed name AndroidManifest.xml never
  // clashes between calls.
  val manifest = File(kotlin.io.path.createTempDirectory().toFile(), "AndroidManifest.xml")
  manifest.writeText(
    """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName" android:versionCode="$versionCode"/>""",
  )
  // -f overwrites an existing output, -M names the manifest, -I links against the framework
  // resources and -F writes the packaged apk to file; inheritIO lets aapt's messages reach the
  // test log.
  val aapt = ProcessBuilder(
    "aapt", "package", "-f", "-M", manifest.path,
    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", file.path,
  ).inheritIO().start()
  // A nonzero exit fails the test here, instead of leaving a missing or partial apk for later
  // asserts to trip over.
  assertEquals(0, aapt.waitFor())
  return file
}

/**
 * The expected hex digest of a file that holds the three bytes abc, used by both the module-call
 * test and the task test.
 */
const val ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"

@RunWith(RobolectricTestRunner::class)
class AppUpdateModuleTest {
  /**
   * createModule builds the module by its registered name on a set-up activity; holder.call then
   * dispatches a named function with a list of arguments.
   */
  private val holder = createModule("PririvanAppUpdate", Robolectric.buildActivity(Activity::class.java).setup().get())
  private val module = holder.module as AppUpdateModule
  private val application = RuntimeEnvironment.getApplication()
  /**
   * The !! makes setup fail at once if no external files dir is given; every file the tests make
   * and every download destination they expect lives under it.
   */
  private val files = application.getExternalFilesDir(null)!!
  /**
   * The shadow exposes the enqueued requests, their destinations and a request count, and lets
   * tests set each request's status and sizes.
   */
  private val downloads = shadowOf(application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

  /**
   * nextStartedActivity removes the intent it returns, so each call sees the next launch rather
   * than the same one again.
   */
  private fun startedActivity(): Intent = shadowOf(application).nextStartedActivity

  /**
   * Builds a task for index and runs it with the arguments spread into an array; in the tests
   * below, 0 hashes, 1 reads an apk version, 3 starts a download, 4 reports it, 5 cancels it and 9
   * gives the updates folder.
   */
  private fun task(index: Int, vararg args: Any?) = FileDownloadTask(module, index).invoke(arrayOf(*args))

  @Test
  fun installedBuildGivesManifestVersion() {
    // Numbers come back as Double, so a version code of 1 is compared as 1.0.
    assertEquals(mapOf("versionName" to "1.0.0", "versionCode" to 1.0), holder.call("installedBuild", listOf()))
  }

  @Test
  fun sha256HashesFileAndAnswersEmptyForUriWithoutPath() {
    val file = File(files, "abc").apply { writeText("abc") }
    assertEquals(ABC_SHA256, holder.call("sha256", listOf("file://${file.path}")))
    // A URI with no path gives an empty string, not an error.
    assertEquals("", holder.call("sha256", listOf("mailto:nobody")))
  }

  @Test
  fun apkBuildReadsVersionCodeOrNullForNonArchive() {
    val apk = makeApk(File(files, "update.apk"), 42)
    // The aapt build was given versionCode 42, which reads back as 42.0; a plain text file is no
    // archive and gives null.
    assertEquals(42.0, holder.call("apkBuild", listOf("file://${apk.path}")))
    assertNull(holder.call("apkBuild", listOf("file://" + File(files, "text").apply { writeText("no apk") }.path)))
  }

  @Test
  fun canInstallFollowsUnknownAppsGrant() {
    // This starts false because the shadow package manager refuses unknown-source installs until
    // setCanRequestPackageInstalls is called.
    assertEquals(false, holder.call("canInstall", listOf()))
    shadowOf(application.packageManager).setCanRequestPackageInstalls(true)
    assertEquals(true, holder.call("canInstall", listOf()))
  }

  @Test
  fun openInstallSettingsStartsThisAppsPage() {
    holder.call("openInstallSettings", listOf())
    val intent = startedActivity()
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
    assertEquals("package:id.pririvan", intent.dataString)
  }

  @Test
  fun installHandsContentUriToInstallerAndRejectsFileOutsideProviderPaths() {
    val apk = makeApk(File(files, "update.apk"), 42)
    holder.call("install", listOf("file://${apk.path}"))
    val intent = startedActivity()
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("content://id.pririvan.fileprovider/files/update.apk", intent.dataString)
    assertEquals("application/vnd.android.package-archive", intent.type)
    val outside = File.createTempFile("outside", ".apk")
    // A temp file outside the provider's configured roots cannot be mapped, so install throws
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { holder.call("install", listOf("file://${outside.path}")) }
  }

  @Test
  fun downloadsAreStartedReportedAndCancelled() {
    val first = holder.call("startDownload", listOf("https://example.com/a.apk", "a.apk")) as Double
    val second = holder.call("startDownload", listOf("https://example.com/b.apk", "b.apk")) as Double
    // startDownload writes straight into the external files root under the given name, which is
    // compared in URI path form.
    assertEquals(File(files, "b.apk").toURI().path, downloads.getRequest(second.toLong()).let { shadowOf(it).destination.path })
    // A freshly enqueued request reads as running, with bytes and total both 0.0.
    assertEquals(mapOf("status" to "running", "bytes" to 0.0, "total" to 0.0), holder.call("downloadStatus", listOf(first)))
    holder.call("cancelDownload", listOf(second))
    assertEquals(AppUpdateModule.defaultDownloadStatus(), holder.call("downloadStatus", listOf(second)))
    // Only one of the two requests remains, so cancel removed the second from the manager, and its
    // id now reads as the default status.
    assertEquals(1, downloads.requestCount)
  }

  @Test
  fun downloadStatusNamesEachState() {
    val id = holder.call("startDownload", listOf("https://example.com/a.apk", "a.apk")) as Double
    val request = shadowOf(downloads.getRequest(id.toLong()))
    // A paused request with totalSize -1 reports its unknown total as 0.0 and its 5 bytes as 5.0.
    request.status = DownloadManager.STATUS_PAUSED
    request.bytesSoFar = 5
    request.totalSize = -1
    assertEquals(mapOf("status" to "paused", "bytes" to 5.0, "total" to 0.0), holder.call("downloadStatus", listOf(id)))
    request.status = DownloadManager.STATUS_PENDING
    assertEquals("pending", (holder.call("downloadStatus", listOf(id)) as Map<*, *>)["status"])
    request.status = DownloadManager.STATUS_FAILED
    // A failed request reports only status and reason, and reason stays an Int.
    assertEquals(mapOf("status" to "failed", "reason" to 0), holder.call("downloadStatus", listOf(id)))
    request.status = DownloadManager.STATUS_SUCCESSFUL
    // successful gives a null path while the destination file is absent, and gives its path once
    // the file has been written.
    assertEquals(mapOf("status" to "successful", "path" to null), holder.call("downloadStatus", listOf(id)))
    File(files, "a.apk").writeText("done")
    assertEquals(File(files, "a.apk").path, (holder.call("downloadStatus", listOf(id)) as Map<*, *>)["path"])
  }

  @Test
  fun downloadsDirIsExternalFilesFolder() {
    assertEquals(mapOf("dir" to files.path, "dirUri" to "file://${files.path}"), holder.call("downloadsDir", listOf()))
  }

  @Test
  fun taskHashesAndReadsOnlyThisPackagesArchive() {
    val file = File(files, "abc").apply { writeText("abc") }
    assertEquals(ABC_SHA256, task(0, "file://${file.path}"))
    // Index 1 answers only for an apk of this app's package; an apk built for another package
    // gives null despite its version code.
    assertEquals(42.0, task(1, "file://" + makeApk(File(files, "own.apk"), 42).path))
    assertNull(task(1, "file://" + makeApk(File(files, "other.apk"), 7, "com.example.other").path))
    // Index 6 takes no arguments and returns 1.0.
    assertEquals(1.0, task(6))
  }

  @Test
  fun taskDownloadsIntoUpdatesReplacingEarlierAndRejectsEscapingName() {
    // Task downloads go into an updates subfolder, unlike startDownload, which writes to the
    // external files root.
    val first = task(3, "https://example.com/a.apk", "a.apk") as Double
    val updates = File(files, "updates")
    assertEquals(updates.path, task(9))
    // Starting the same file name again removes the earlier request, so the count stays 1 and the
    // first id is gone.
    val second = task(3, "https://example.com/a.apk", "a.apk") as Double
    assertEquals(1, downloads.requestCount)
    assertNull(downloads.getRequest(first.toLong()))
    assertEquals(File(updates, "a.apk").path, shadowOf(downloads.getRequest(second.toLong())).destination.path)
    // A name containing .. is refused before anything is enqueued; the message quotes the name,
    // and the request count does not change.
    val error = assertThrows(IllegalArgumentException::class.java) { task(3, "https://example.com/x", "../x") }
    assertEquals("invalid file name: ../x", error.message)
    assertEquals(1, downloads.requestCount)
  }

  @Test
  fun taskStatusMapsCodesAndReportsPathWhenDone() {
    // Task status has its own vocabulary: a successful request reads as done, and the map carries
    // bytes, total, reason and path together.
    val id = task(3, "https://example.com/a.apk", "a.apk") as Double
    val request = shadowOf(downloads.getRequest(id.toLong()))
    request.status = DownloadManager.STATUS_SUCCESSFUL
    request.totalSize = 9
    assertEquals(
      mapOf("status" to "done", "bytes" to 0.0, "total" to 9.0, "reason" to 0, "path" to File(files, "updates/a.apk").path),
      task(4, id),
    )
    // 3 matches none of DownloadManager's status values (1, 2, 4, 8, 16), and the task reports it
    // as missing.
    request.status = 3
    assertEquals("missing", (task(4, id) as Map<*, *>)["status"])
    // Index 5 cancels, and afterwards the id reads as the default status.
    task(5, id)
    assertEquals(AppUpdateModule.defaultDownloadStatus(), task(4, id))
  }
}
