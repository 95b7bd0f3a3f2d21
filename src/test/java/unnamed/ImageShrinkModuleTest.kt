/*
 * Checks the image module's shrink, compress, edit and reencode calls on images that a separate
 * Java program generates, reading width, height, size and the written file from each result map.
 * Expected sizes are those after EXIF orientation is applied, so orientation 6 on a 1200×800 image
 * gives portrait results.
 */
package unnamed

import android.app.Activity
import android.media.ExifInterface
import android.net.Uri
import host.createModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class ImageShrinkModuleTest {
  private val holder = createModule("PririvanImageShrink", Robolectric.buildActivity(Activity::class.java).setup().get())
  private val cache = RuntimeEnvironment.getApplication().cacheDir

  /** An image made by examples/MakeImage.java: its name's extension gives PNG or JPEG. */
  private fun image(name: String, width: Int, height: Int, vararg orientation: Int): String {
    val file = File(cache, name)
    // The helper program runs by its source path relative to the working directory, takes any
    // orientation values as extra arguments, and must exit with 0.
    val args = listOf("java", "examples/MakeImage.java", file.path, "$width", "$height") + orientation.map { "$it" }
    assertEquals(0, ProcessBuilder(args).inheritIO().start().waitFor())
    return file.path
  }

  /**
   * The result's uri is a file URI, and its path locates the written output.
   */
  private fun output(result: Any?): File = File(Uri.parse((result as Map<*, *>)["uri"] as String).path!!)

  @Test
  fun shrinkFitsWidePngToMaxEdgeAsJpegOfReportedSize() {
    // Fitting 2000×1000 to a 500 edge keeps the 2:1 ratio and gives 500×250; the reported size
    // equals the file's byte length.
    val result = holder.call("shrink", listOf(image("wide.png", 2000, 1000), 500.0, 200000.0)) as Map<*, *>
    assertEquals(listOf(500, 250), listOf(result["width"], result["height"]))
    assertEquals(output(result).length().toInt(), result["size"])
  }

  @Test
  fun compressTurnsExifOrientationUprightAsWebpWithoutSize() {
    // Orientation 6 turns 1200×800 into 800×1200, and fitting that to 600 gives 400×600; compress
    // reports no size.
    val result = holder.call("compress", listOf("file://" + image("photo.jpg", 1200, 800, 6), 600, 80)) as Map<*, *>
    assertEquals(listOf(400, 600, null), listOf(result["width"], result["height"], result["size"]))
    assertTrue(output(result).name.endsWith(".webp"))
  }

  @Test
  fun editTurnsThenCropsByFractionsOfTheTurnedImage() {
    // Edit applies the EXIF turn before cropping by fractions and reports the byte size of the
    // file it wrote.
    val result = holder.call("edit", listOf(image("photo.jpg", 1200, 800, 6), 1, 0.25, 0.0, 0.5, 1.0, 600, 90)) as Map<*, *>
    assertEquals(listOf(300, 400), listOf(result["width"], result["height"]))
    assertEquals(output(result).length().toInt(), result["size"])
  }

  @Test
  fun reencodeCarriesExifOverButNotTheOrientationItApplied() {
    val source = image("photo.jpg", 1200, 800, 6)
    // A camera-make tag is added so the test can check that other EXIF data is copied into the
    // output.
    ExifInterface(source).apply { setAttribute(ExifInterface.TAG_MAKE, "Pririvan") }.saveAttributes()
    val result = holder.call("reencode", listOf(source, 400, 80))
    val exif = ExifInterface(output(result).path)
    // 800×1200 fitted to 400 gives 800×400/1200 ≈ 266.7, rounded to 267; the make tag survives,
    // but the orientation is cleared because the pixels are already upright.
    assertEquals(listOf(267, 400), listOf((result as Map<*, *>)["width"], result["height"]))
    assertEquals("Pririvan", exif.getAttribute(ExifInterface.TAG_MAKE))
    assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
  }

  @Test
  fun failuresGiveTheModulesErrorsAndLeaveNoOutput() {
    val tooBig = assertThrows(ImageProcessingException::class.java) {
      // A 10-byte limit cannot be met, so shrink throws with code 22 and leaves no vz- file in the
      // cache.
      holder.call("shrink", listOf(image("wide.png", 2000, 1000), 500, 10))
    }
    assertEquals(22, tooBig.code)
    assertFalse(cache.list()!!.any { it.startsWith("vz-") })
    // A missing source surfaces as FileNotFoundException, not as a module error.
    assertThrows(FileNotFoundException::class.java) { holder.call("edit", listOf("/nowhere.jpg", 0, 0.0, 0.0, 1.0, 1.0, 500, 80)) }
  }
}
