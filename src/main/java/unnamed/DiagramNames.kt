/*
 * The names under which PririvanDiagramModule builds its view: the view definition builder, the
 * prop with its type and setter, the view's destroy callback, and the types of the view and prop.
 */
@file:Suppress("ClassName")

package unnamed

import android.view.View
import expo.modules.kotlin.views.ViewDefinitionBuilder
import id.pririvan.diagram.DiagramView
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf

typealias mi5 = ViewDefinitionBuilder
typealias yg0 = expo.modules.kotlin.views.ConcreteViewProp

/** The props by name. */
val ViewDefinitionBuilder.e: LinkedHashMap<String, Any>
  get() = props

/** Called with the view when the host drops it. */
var ViewDefinitionBuilder.f: ((View) -> Unit)?
  get() = onViewDestroys
  set(value) {
    onViewDestroys = value
  }

fun ViewDefinitionBuilder.a() = build()

object qj2 {
  fun a(builder: ViewDefinitionBuilder) = requireNotNull(builder)
}

/** The types of the view and of its "diagram" prop, made when first needed. */
object pm0 {
  val t: () -> KType = { typeOf<DiagramView>() }
  val u: () -> KType = { typeOf<Map<String, String>>() }
}

object dz1 {
  fun q(type: KType) = KTypeProjection.invariant(type)
}

/** Begins the trace section named [prefix], [type] and [suffix]. */
object qz {
  fun u(suffix: String, prefix: String, type: Class<*>) = ModuleTrace.begin(prefix + type + suffix)
}

/** The "diagram" prop's setter: draws the map's kind and source, with its failed text. */
object m {
  val t: (View, Any?) -> Unit = { view, value ->
    val diagram = value as Map<*, *>
    (view as DiagramView).draw(
      diagram["kind"] as String? ?: "",
      diagram["source"] as String? ?: "",
      diagram["failed"] as String? ?: "",
    )
  }
}

/** A view callback by kind: 11 releases a DiagramView. */
class hi0(private val kind: Int) : (View) -> Unit {
  override fun invoke(view: View) = when (kind) {
    11 -> (view as DiagramView).release()
    else -> throw IllegalArgumentException("no view callback $kind")
  }
}
