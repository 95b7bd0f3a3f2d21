/*
 * Builds the definition of a native module named "PririvanDiagram" that registers DiagramView as
 * its view and gives that view one prop, "diagram", typed as a map from strings to strings. The
 * type descriptions for the view class and for the map are resolved first. A failure while
 * resolving either one is caught and replaced by a simpler description built from the raw class.
 * The finally block ends a trace section whether building succeeds or throws.
 */
package unnamed

import android.os.Trace

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.tracing.ExpoTrace
import expo.modules.kotlin.types.AnyType
import expo.modules.kotlin.types.AnyTypeProvider
import expo.modules.kotlin.types.KTypes
import expo.modules.kotlin.types.LazyKType
import expo.modules.kotlin.types.LazyKTypes
import expo.modules.kotlin.views.ConcreteViewProp
import expo.modules.kotlin.views.ViewDefinitionBuilder
import id.pririvan.diagram.DiagramView

import kotlin.reflect.KTypeProjection

class PririvanDiagramModule : Module() {
    override fun definition(): ModuleDefinitionData {
        ExpoTrace.begin("[ExpoModulesCore] ${PririvanDiagramModule::class.java}.ModuleDefinition")
        try {
            val builder = ModuleDefinitionBuilder(this)
                builder.moduleName = "PririvanDiagram"
            val viewClass = KTypes.classRef(DiagramView::class.java)
            // An exception here is caught and read as null, so the fallback description below is
            // used.
            val viewLazyType = runCatching { LazyKType(viewClass, DiagramTypeProviders.viewType) }.getOrNull()
            val viewType = viewLazyType ?: LazyKTypes.fromType(KTypes.typeRef(DiagramView::class.java))
            val viewBuilder = ViewDefinitionBuilder(viewClass, viewType, builder.converters())

            // Prop type for Map<String, String>: cached one first, built on a miss
            var mapType = AnyTypeProvider.types()[Pair(KTypes.classRef(Map::class.java), false)]
            if (mapType == null) {
                var mapKt = runCatching { LazyKType(KTypes.classRef(Map::class.java), DiagramTypeProviders.mapType) }.getOrNull()
                if (mapKt == null) {
                    mapKt = LazyKTypes.fromType(KTypes.typeRef(Map::class.java, KTypeProjection.invariant(KTypes.typeRef(String::class.java)), KTypeProjection.invariant(KTypes.typeRef(String::class.java))))
                }
                mapType = AnyType(mapKt, null)
            }
            val prop = ConcreteViewProp("diagram", mapType, DiagramProps.diagram)
            viewBuilder.props.put("diagram", prop)
            viewBuilder.onViewDestroys = DiagramViewCallback(11)
            builder.View(
                viewBuilder.build()
            )
            return builder.build()
        } finally {
                Trace.endSection()
        }
    }
}
