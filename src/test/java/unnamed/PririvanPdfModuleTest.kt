/*
 * Tests the PDF module: opening documents from bytes, rendering one page to an image file, closing
 * handles, and having the module's destroy event close whatever is still open. It also drives the
 * renderer task directly. makePdf builds the test documents with PDFBox, so each page's colour and
 * size are known and the rendered pixels and dimensions can be checked.
 */
package unnamed

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import expo.modules.kotlin.events.EventName
import host.createModule
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.awt.Color as AwtColor

/** A PDF with one 200×100 pt page per colour, each page filled with its colour. */
fun makePdf(vararg colours: AwtColor): ByteArray = PDDocument().use { document ->
  for (colour in colours) {
    // Each page is 200 by 100 points, a 2:1 ratio that the render test relies on.
    val page = PDPage(PDRectangle(200f, 100f))
    document.addPage(page)
    PDPageContentStream(document, page).use {
      it.setNonStrokingColor(colour)
      it.addRect(0f, 0f, 200f, 100f)
      it.fill()
    }
  }
  // The whole document is saved to memory and returned as bytes, ready to pass to open.
  ByteArrayOutputStream().also(document::save).toByteArray()
}

@RunWith(RobolectricTestRunner::class)
class PririvanPdfModuleTest {
  private val holder = createModule("PririvanPdf", Robolectric.buildActivity(Activity::class.java).setup().get())

  /**
   * This requests page 0 at width 100 for the given handle and returns the message of the
   * IllegalStateException that must be thrown.
   */
  private fun pageError(id: Int) = assertThrows(IllegalStateException::class.java) { holder.call("page", listOf(id, 0, 100)) }.message

  @Test
  fun opensRendersClosesAndDestroyClosesTheRest() {
    val two = holder.call("open", listOf(makePdf(AwtColor.RED, AwtColor.BLUE))) as Map<*, *>
    val three = holder.call("open", listOf(makePdf(AwtColor.GREEN, AwtColor.YELLOW, AwtColor.BLACK))) as Map<*, *>
    // Handles are numbered in open order, 0 and then 1, and each comes with its document's page
    // count.
    assertEquals(mapOf("id" to 0, "pageCount" to 2), two)
    assertEquals(mapOf("id" to 1, "pageCount" to 3), three)

    val page = holder.call("page", listOf(0, 1, 300)) as Map<*, *>
    val file = File(Uri.parse(page["uri"] as String).path!!)
    // Rendering at width 300 keeps the 2:1 page ratio, so the height is 150. The reported size
    // equals the written file's length.
    assertEquals(listOf(300, 150, file.length().toInt()), listOf(page["width"], page["height"], page["size"]))
    val bitmap = BitmapFactory.decodeFile(file.path)
    // Page 1 is the blue page, so its centre pixel at (150, 75) is opaque blue in ARGB.
    assertEquals(listOf(300, 0xFF0000FF.toInt()), listOf(bitmap.width, bitmap.getPixel(150, 75)))

    holder.call("close", listOf(0))
    assertEquals("No PDF open for handle 0", pageError(0))
    // A handle that was closed and one that was never opened give the same kind of message.
    assertEquals("No PDF open for handle 9", pageError(9))
    holder.post(EventName.MODULE_DESTROY)
    // The destroy event closes handle 1, which was still open.
    assertEquals("No PDF open for handle 1", pageError(1))
  }

  @Test
  fun rendererTaskOpensUnderTheNextIdAndClosesIt() {
    val module = holder.module as PdfModule
    // The task opens the document and reports its id and number of pages.
    val opened = PdfRendererTask(module, 0).invoke(null, makePdf(AwtColor.RED, AwtColor.RED, AwtColor.RED))
    assertEquals(mapOf("id" to 1, "pages" to 3), opened)
    PdfRendererTask(module, 1).invoke(null, 1)
    // Closing the same id a second time does not throw, and the handlers map ends up empty.
    PdfRendererTask(module, 1).invoke(null, 1)
    assertEquals(emptyMap<Int, Any>(), module.handlers)
    val failed = assertThrows(ErrorCodeException::class.java) { PdfRendererTask(module, 0).invoke(null, byteArrayOf(1, 2)) }
    // Bytes that are not a PDF fail with an ErrorCodeException that carries this code.
    assertEquals(15, failed.code)
    module.appContext.reactContextHolder.clear()
    // Once the React context holder is cleared, the task returns null instead of opening anything.
    assertEquals(null, PdfRendererTask(module, 0).invoke(null, makePdf(AwtColor.RED)))
  }
}
