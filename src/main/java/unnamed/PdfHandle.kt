/*
 * One open PDF document of the PririvanPdf module: the bytes are written to an unlinked cache
 * file that a PdfRenderer reads, and each page is rendered at a requested width into a PNG file
 * under the cache directory.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class PdfHandle(data: ByteArray) {
  private val renderer: PdfRenderer

  init {
    val file = File.createTempFile("vz-pdf", null)
    try {
      file.writeBytes(data)
      val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
      renderer = try {
        PdfRenderer(descriptor)
      } catch (e: Exception) {
        descriptor.close()
        throw e
      }
    } finally {
      file.delete()
    }
  }

  val pageCount: Int
    get() = renderer.pageCount

  /** Renders page [index] on white at [width] pixels, its height kept in the page's proportion. */
  fun renderPage(index: Int, width: Int): Map<String, Any?> =
    renderer.openPage(index).use { page ->
      val height = maxOf(1, (page.height.toLong() * width / page.width).toInt())
      val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      bitmap.eraseColor(Color.WHITE)
      page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
      val file = File.createTempFile("vz-pdf-page-", ".png")
      try {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
      } catch (e: Exception) {
        file.delete()
        throw e
      } finally {
        bitmap.recycle()
      }
      mapOf("uri" to Uri.fromFile(file).toString(), "width" to width, "height" to height, "size" to file.length().toInt())
    }

  fun close() {
    renderer.close()
  }
}
