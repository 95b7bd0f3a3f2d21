/*
 * Holds a sequence body picked by classId: case 0 yields the values of two maps, and any other
 * case yields a view followed by the views beneath it.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

internal class ViewTreeWalkCoroutine(
    private val classId: Int,
    private val captured: Any,
) {
    val block: suspend SequenceScope<Any?>.() -> Unit = {
        when (classId) {
            0 -> {
                // The cast throws if captured is not a MapPair, so classId must match what was
                // captured.
                val outer = captured as MapPair
                yieldAll(outer.first.values)
                yieldAll(outer.second.values)
            }
            else -> {
                // The view itself, then every view below it
                val view = captured as View
                yield(view)
                if (view is ViewGroup) {
                    yieldAll(view.descendants)
                }
            }
        }
    }
}
