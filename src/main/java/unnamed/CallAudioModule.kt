/*
 * What CornerClipAction needs of the call audio module and gives back: the module's host context,
 * a function of no arguments, and the rounded outline it clips views to.
 */
package unnamed

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import expo.modules.kotlin.AppContext

interface CallAudioModule {
  val appContext: AppContext
}

fun interface ZeroArgFunction {
  fun invoke(): Any?
}

/** The view's bounds with corners of [radius] pixels. */
class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
  override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
}
