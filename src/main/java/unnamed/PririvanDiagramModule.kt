/*
 * Builds the definition of a native module named "PririvanDiagram" that registers DiagramView as
 * its view and gives that view one prop, "diagram", typed as a map from strings to strings. The
 * type descriptions for the view class and for the map are resolved first. A failure while
 * resolving either one is caught and replaced by a simpler description built from the raw class.
 * The finally block ends a trace section whether building succeeds or throws.
 */
package unnamed

import android.os.Trace

import id.pririvan.diagram.DiagramView

import java.util.Arrays
import java.util.LinkedHashMap

import kotlin.Pair

class PririvanDiagramModule : zm3() {
    override fun definition(): dn3 {
        qz.u(".ModuleDefinition", "[ExpoModulesCore] ", PririvanDiagramModule::class.java)
        try {
            var _dn3Builder = cn3(this, false)
                _dn3Builder.l = "PririvanDiagram"
            var rc = DiagramView::class.java
            var rt = tt4.a.b(rc)
            var isOpt = false
            var result: Any
            // An exception here is stored as an oy4 value instead of propagating, and that value
            // is then read as null so the fallback description below is used.
            try {
                var t = sz3.a(rc, isOpt, null)
                var mi = d42.z(t)
                var params = pm0.t
                result = kt5(mi, params)
            }catch (e: Throwable) { result = oy4(e) }
            var kt = (if (result is oy4) null else result) as kt5?
            var cl = kt ?: om4.t0(tt4.e(DiagramView::class.java))
            var _MutableComponentBlockBuilder = mi5(rt, cl,_dn3Builder.a)
                qj2.a(_MutableComponentBlockBuilder)

            // Prop type for Map<String, String>: cached one first, built on a miss
            var mapType = xb.a[Pair(tt4.a.b(Map::class.java), false)] as tb?
            if (mapType == null) {
                var mapResult: Any
                try {
                    var mapKType = d42.z(sz3.b(Map::class.java, false, Arrays.asList(sz3.i, sz3.i)))
                    mapResult = kt5(mapKType, pm0.u)
                } catch (e: Throwable) { mapResult = oy4(e) }
                var mapKt = (if (mapResult is oy4) null else mapResult) as kt5?
                if (mapKt == null) {
                    mapKt = om4.t0(tt4.g(Map::class.java, dz1.q(tt4.e(String::class.java)), dz1.q(tt4.e(String::class.java))))
                }
                mapType = tb(mapKt, null)
            }
            var yg = yg0("diagram", mapType, m.t)
            (_MutableComponentBlockBuilder.e as LinkedHashMap<String, Any>).put("diagram", yg)
            _MutableComponentBlockBuilder.f = hi0(11)
            _dn3Builder.p(
                _MutableComponentBlockBuilder.a()
            )
            return _dn3Builder.l()
        } finally {
                Trace.endSection()
        }
    }
}
