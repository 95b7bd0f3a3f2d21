/*
 * Stand-in for the Expo modules host: a module's native view. The host creates the view class with
 * its (Context, AppContext) constructor, sets each prop from JavaScript through the prop's type and
 * setter, and hands the view to the module's destroy callback when it is dropped.
 */
package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.types.AnyType
import expo.modules.kotlin.types.LazyKType
import expo.modules.kotlin.types.TypeConverterProvider
import kotlin.reflect.KClass

/** The base class of a module's view. */
open class ExpoView(context: Context, val appContext: AppContext) : LinearLayout(context)

/** A prop: its JavaScript value is converted by [type] and handed to [setter] with the view. */
class ConcreteViewProp(val name: String, val type: AnyType, val setter: (View, Any?) -> Unit) {
  fun set(view: View, value: Any?) = setter(view, type.convert(value))
}

class ViewDefinitionBuilder(
  val viewClass: KClass<*>,
  val viewType: LazyKType,
  val converters: TypeConverterProvider?,
) {
  /** The props by name. */
  val props = LinkedHashMap<String, Any>()

  /** Called with the view when the host drops it. */
  var onViewDestroys: ((View) -> Unit)? = null

  fun build() = ViewManagerDefinition(viewClass, props.mapValues { it.value as ConcreteViewProp }, onViewDestroys)
}

class ViewManagerDefinition(
  val viewClass: KClass<*>,
  val props: Map<String, ConcreteViewProp>,
  private val onViewDestroys: ((View) -> Unit)?,
) {
  fun createView(context: Context, appContext: AppContext): View =
    viewClass.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext) as View

  fun setProp(view: View, name: String, value: Any?) =
    (props[name] ?: throw IllegalArgumentException("${viewClass.java.name} has no prop $name")).set(view, value)

  fun destroyView(view: View) {
    onViewDestroys?.invoke(view)
  }
}
