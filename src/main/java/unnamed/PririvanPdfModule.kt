/*
 * Exposes PDF handling to JavaScript as the PririvanPdf Expo module. open wraps the bytes in a
 * PdfHandle, registers it under a new integer id and returns that id with the page count. page
 * looks that id up and delegates to renderPage, and close unregisters and closes it. Destroying
 * the module closes every handle still registered.
 */
package unnamed

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PririvanPdfModule : PdfModule() {
  private var counter = 0

  private val handlers = HashMap<Int, PdfHandle>()

  override fun definition() = ModuleDefinition {
    Name("PririvanPdf")

    AsyncFunction("open") { data: ByteArray -> open(data) }
    AsyncFunction("page") { handlerId: Int, index: Int, width: Int -> page(handlerId, index, width) }
    AsyncFunction("close") { handlerId: Int -> close(handlerId) }

    OnDestroy {
      handlers.values.forEach(PdfHandle::close)
      handlers.clear()
    }
  }

  private fun open(data: ByteArray): Map<String, Any?> {
    val handle = PdfHandle(data)
    // Post-increment means the first open gets id 0 and each later open gets the next integer, so
    // closed ids are not handed out again.
    val handlerId = counter++

    handlers[handlerId] = handle

    return mapOf("id" to handlerId, "pageCount" to handle.pageCount)
  }

  private fun close(handlerId: Int) {
    handlers.remove(handlerId)?.close()
  }

  private fun page(
    handlerId: Int,
    index: Int,
    width: Int,
  ): Map<String, Any?> {
    // Once an id has been closed, or if it was never issued, page fails with this exception
    // instead of rendering.
    val renderer = handlers[handlerId] ?: throw IllegalStateException("No PDF open for handle $handlerId")

    return renderer.renderPage(index, width)
  }
}
