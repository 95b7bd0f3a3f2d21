/*
 * The interfaces and base classes that the small utility pieces extend: a byte sink's sink, buffer,
 * byte sequence and source; a locator; a marker and a mode; a continuation's callback, context and
 * frame; iterators over repeated elements; a function reference; a reflective method call; an
 * animation's host and target; a view holder.
 */
package unnamed

import android.view.View
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.Flushable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/** Takes bytes from a buffer. */
interface RawSink : Closeable, Flushable {
    fun write(source: SinkBuffer, byteCount: Long)
}

/** Gives bytes into a buffer; -1 at the end. */
interface ByteSource : Closeable {
    fun read(sink: SinkBuffer, byteCount: Long): Long
}

/** Bytes held for a sink. */
class SinkBuffer : ByteArrayOutputStream()

/** An unchanging run of bytes. */
class ByteSequence(val bytes: ByteArray)

/** Finds a resource. */
interface Locator

object Strings {
    @JvmStatic
    fun concat(vararg parts: Any?) = parts.joinToString("")
}

abstract class Marker {
    abstract fun level(): Int
}

/** A named mode, with its flag. */
open class ModeBase(val name: String, val flag: Boolean) {
    override fun toString() = name
}

/** What a ScopeFactory builds from. */
interface FactoryScope

/** The context a callback resumes in. */
interface CallbackContext

interface ResumeCallback {
    val context: CallbackContext

    fun resumeWith(result: Any?)
}

/** A frame of the chain of callers, up to the next one. */
interface CallerFrame {
    val callerFrame: CallerFrame?
}

/** An iterator; [state] is where it starts. */
abstract class BaseIterator(val state: Int) : Iterator<Any?>

/** [element], [times] times over. */
class RepeatedElement(@JvmField val element: Any?, private val times: Int) {
    fun count() = times
}

interface IterableSource {
    fun iterator(): Iterator<*>
}

/** A reference to the function [name] of [owner], with its JVM [signature]. */
abstract class FunctionReferenceBase(
    val arity: Int,
    val owner: Class<*>,
    val name: String,
    val signature: String,
    val flags: Int,
)

interface VarargsCallable {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun call(args: Array<Any?>): Any?
}

/** Calls [method]: with a receiver first among the arguments when [requiresInstance]. */
abstract class ReflectiveMethodBase(val method: Method, private val requiresInstance: Boolean, val kind: Int) {
    /** Throws IllegalArgumentException unless [args] are as many as the call takes. */
    fun checkArguments(args: Array<Any?>) {
        val expected = method.parameterCount + if (requiresInstance) 1 else 0
        require(args.size == expected) { "${method.name} takes $expected arguments, got ${args.size}" }
    }

    fun invokeMethod(receiver: Any?, args: Array<Any?>): Any? = method.invoke(receiver, *args)
}

/** Holds the state of an animation. */
class AnimationHost(@JvmField var state: Any?)

class AnimationState(@JvmField val targetView: View)

abstract class ViewHolderBase(@JvmField val itemView: View)
