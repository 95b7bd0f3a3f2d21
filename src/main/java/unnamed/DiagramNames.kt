/*
 * The pieces with which PririvanDiagramModule builds its view: the types of the view and prop, the
 * prop's setter, and the view's destroy callback.
 */
package unnamed

import android.view.View
import id.pririvan.diagram.DiagramView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/** The types of the view and of its "diagram" prop, made when first needed. */
object DiagramTypeProviders {
  val viewType: () -> KType = { typeOf<DiagramView>() }
  val mapType: () -> KType = { typeOf<Map<String, String>>() }
}

/** The "diagram" prop's setter: draws the map's kind and source, with its failed text. */
object DiagramProps {
  val diagram: (View, Any?) -> Unit = { view, value ->
    val diagram = value as Map<*, *>
    (view as DiagramView).draw(
      diagram["kind"] as String? ?: "",
      diagram["source"] as String? ?: "",
      diagram["failed"] as String? ?: "",
    )
  }
}

/** A view callback by kind: 11 releases a DiagramView. */
class DiagramViewCallback(private val kind: Int) : (View) -> Unit {
  override fun invoke(view: View) = when (kind) {
    11 -> (view as DiagramView).release()
    else -> throw IllegalArgumentException("no view callback $kind")
  }
}
