/* The diagram WebView's client: a link on the page opens nothing, so the page stays in place. */
package unnamed

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class DiagramWebViewClient : WebViewClient() {
  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = true
}
