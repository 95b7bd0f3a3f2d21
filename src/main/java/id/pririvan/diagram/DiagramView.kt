/*
 * Renders one block at a time in an embedded WebView: draw wraps the source in a small HTML page
 * chosen by kind and loads it against the app's asset folder, and release destroys the WebView.
 * The WebView is set up once with network loads, file access and content access off, while draw
 * switches JavaScript on or off for each page. The last kind and source drawn are remembered so a
 * repeated call does not reload the page. After release the view still holds the destroyed
 * WebView.
 */
package id.pririvan.diagram

import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import org.json.JSONObject
import unnamed.DiagramWebViewClient

// Offline WebView renderer for image, formula and diagram blocks.
class DiagramView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
    private val web = WebView(context).apply {
        settings.apply {
            // Starting value only; draw sets this again before every load.
            javaScriptEnabled = true
            blockNetworkLoads = true // no network access
            allowFileAccess = false
            allowContentAccess = false
            domStorageEnabled = false
            // Pinch zoom works, but no on-screen zoom buttons are shown.
            builtInZoomControls = true
            displayZoomControls = false
            // The page's viewport meta tag sets the layout width, and the page first opens zoomed
            // out to fit.
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        setBackgroundColor(Color.WHITE)
        // Long presses are consumed, so the WebView offers no selection or copy actions.
        isLongClickable = false
        setOnLongClickListener { true }
        webViewClient = DiagramWebViewClient()
    }
    private var drawn: String? = null // kind and source last drawn

    init {
        // -1 is MATCH_PARENT, so the WebView fills this view in both directions.
        addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    /** Draws [source] as an image, a formula or a diagram; [failed] is shown when it cannot be drawn. */
    fun draw(kind: String, source: String, failed: String): Unit {
        // For example, kind "formula" with source "x^2" gives the key "formula\nx^2". The failed
        // text is not part of the key, so a call that changes only that text is skipped.
        val key = "$kind\n$source"
        if (key == drawn) return // same content is not drawn again
        // This is recorded before the page loads, so the same content is skipped later even if it
        // failed to render.
        drawn = key

        // Quotes a value as a JS string literal; escaping "<" keeps it from closing the script element.
        fun literal(s: String): String =
            JSONObject.quote(s).replace("<", "\\u003c")
        // "image" becomes a bare img tag, "formula" is rendered by KaTeX, and any other kind is
        // treated as a Mermaid diagram. Formula and diagram errors show the failed text through
        // textContent, so it is never parsed as HTML. In the img tag, quotes in the source become
        // %22 so the URL stays inside its attribute.
        val html =
            if (kind == "image") {
                "<img src=\"${source.replace("\"", "%22")}\" " +
                "alt=\"${failed.replace("\"", "&quot;")
                    .replace("<", "&lt;")}\" " +
                    "style=\"display:block;margin:auto;max-width:100%\">"
            } else if (kind == "formula") {
                "<link rel=\"stylesheet\" href=\"katex/katex.min.css\"><div id=\"out\" style=\"font-size:20px\"></div>\n" +
                    "<script src=\"katex/katex.min.js\"></script>\n<script>\n" +
                    "try { katex.render(${literal(source)}, document.getElementById('out'), " +
                    "{displayMode:true, throwOnError:true, trust:false, maxExpand:1000, maxSize:20}); }\n" +
                    "catch (e) { document.getElementById('out').textContent = ${literal(failed)}; }\n" +
                    "</script>"
            } else {
                "<div id=\"out\"></div>\n<script src=\"mermaid.min.js\"></script>\n<script>\n" +
                    "mermaid.initialize({startOnLoad:false,securityLevel:'strict',theme:'default',htmlLabels:false,flowchart:{htmlLabels:false},maxTextSize:5000,maxEdges:200,suppressErrorRendering:true,\n" +
                    "  secure:['secure','securityLevel','startOnLoad','maxTextSize','maxEdges','htmlLabels','flowchart','themeCSS','themeVariables','fontFamily','suppressErrorRendering']});\n" +
                    "mermaid.render('d', ${literal(source)}).then(function (r) { document.getElementById('out').innerHTML = r.svg; }, " +
                    "function () { document.getElementById('out').textContent = ${literal(failed)}; });\n" +
                    "</script>"
            }
        // The image page contains no script, so JavaScript runs only for formulas and diagrams.
        web.settings.javaScriptEnabled = kind != "image"
        // Under this policy, scripts and styles must be inline or come from file:, fonts only from
        // file:, and images only from data: URLs. Any other image source is blocked, and the alt
        // text is shown in its place.
        val doc =
            "<!doctype html><meta charset=\"utf-8\">\n" +
                "<meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; " +
                "script-src 'unsafe-inline' file:; style-src 'unsafe-inline' file:; " +
                "font-src file:; img-src data:\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                "<body style=\"margin:8px;font-family:sans-serif\">$html"
        // Relative script, style and font paths resolve against the app's assets.
        web.loadDataWithBaseURL("file:///android_asset/", doc, "text/html", "utf-8", null)
    }

    /** Destroys the WebView. */
    fun release(): Unit = web.destroy()
}
