/*
 * Checks the diagram view: setting its diagram prop loads an HTML page into the view's WebView.
 * The page type follows the kind: formula pages, mermaid pages (also used when no kind is given)
 * and image pages each get their own page. The source is escaped so that it cannot break out of
 * the page's script or attributes. The assets those pages load must exist in the built app, and
 * destroying the view destroys its WebView.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import host.createModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PririvanDiagramModuleTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val holder = createModule("PririvanDiagram", activity)
  private val viewManager = holder.definition.viewManager!!
  private val view = viewManager.createView(activity, holder.module.appContext)
  /**
   * The view manager's view is a ViewGroup whose first child is the WebView that receives the
   * page.
   */
  private val web = (view as ViewGroup).getChildAt(0) as WebView

  /**
   * The prop map always carries the source and a failed text, and it carries kind only when one is
   * given; the failed text shows up as the image alt.
   */
  private fun draw(kind: String?, source: String) =
    viewManager.setProp(view, "diagram", listOfNotNull(kind?.let { "kind" to it }, "source" to source, "failed" to "no").toMap())

  /**
   * This is the last page the WebView was given with a base URL, as recorded by the shadow.
   */
  private fun page() = shadowOf(web).lastLoadDataWithBaseURL

  @Test
  fun diagramPropLoadsFormulaAndMermaidPagesOverBuiltAssets() {
    draw("formula", "x^2 </script>")
    assertEquals("file:///android_asset/", page().baseUrl)
    assertTrue(page().data, page().data.contains("katex.render(\"x^2 \\u003c\\/script>\""))
    assertTrue(web.settings.javaScriptEnabled)
    draw("sequence", "graph TD; A-->B")
    assertTrue(page().data.contains("mermaid.render('d', \"graph TD; A-->B\")"))
    val css = activity.assets.open("katex/katex.min.css").reader().readText()
    // Every font the KaTeX CSS refers to must be present under katex/, along with both scripts, or
    // the pages would load without them.
    val fonts = Regex("url\\((fonts/[^)]+)\\)").findAll(css).map { it.groupValues[1] }.toSet()
    assertTrue(fonts.isNotEmpty())
    (fonts + "katex/katex.min.js" + "mermaid.min.js").forEach { activity.assets.open(if (it.startsWith("fonts/")) "katex/$it" else it).close() }
    viewManager.destroyView(view)
    assertTrue(shadowOf(web).wasDestroyCalled())
  }

  @Test
  fun sameMapLoadsOnceAndImageOrMissingKindTakeTheirOwnPages() {
    draw("formula", "a")
    val first = page()
    draw("formula", "a")
    // The same prop map a second time leaves the recorded page object as it was, so nothing is
    // reloaded.
    assertSame(first, page())
    draw("image", "data:image/png;base64,AA\"x")
    // Image pages run with JavaScript off, and the double quote in the data URL is percent-encoded
    // as %22 so it stays inside the src attribute.
    assertFalse(web.settings.javaScriptEnabled)
    assertTrue(page().data.contains("<img src=\"data:image/png;base64,AA%22x\" alt=\"no\""))
    // With no kind, the source is drawn as a mermaid page and JavaScript is switched back on.
    draw(null, "graph LR; C-->D")
    assertTrue(web.settings.javaScriptEnabled)
    assertTrue(page().data.contains("mermaid.render('d', \"graph LR; C-->D\")"))
  }
}
