/*
 * The request queue and retrying dispatch that DeferredAction and ResultRunnable run: a host with
 * its queue, callback and notifier, requests with flags and a body, and a target that dispatches a
 * request when the network is up, or queues its retry on its work queue.
 */
package unnamed

import android.content.Context

/** Holds the host that a queued step works on. */
class ServiceHolder(@JvmField val host: Any)

/** The host: its queue manager, the callback that takes prepared requests, and the notifier. */
class TaskHost(
    @JvmField val queueManager: RequestQueueManager,
    @JvmField val callback: RequestCallback,
    @JvmField val notifier: Notifier,
    private val preparer: (Request) -> Any?,
) {
    /** The host's prepared form of [request]. */
    fun prepare(request: Request): Any? = preparer(request)
}

class RequestQueueManager {
    @JvmField val queue = RequestQueue()

    /** Tells [callback] that its items are queued. */
    fun deliver(callback: RequestCallback) = callback.deliver(CallbackSuccess)
}

class RequestQueue {
    val items = ArrayList<Any?>()

    fun appendItems(added: List<*>) {
        items.addAll(added)
    }

    fun insertItems(index: Int, added: List<*>) {
        items.addAll(index, added)
    }
}

fun interface RequestCallback {
    fun deliver(value: Any?)
}

/** What a callback is given when its items were queued. */
object CallbackSuccess

fun interface Notifier {
    fun emit(value: Any?)
}

object EmptyValues {
    @JvmField val EMPTY = ByteArray(0)
}

/** A set of numbered flags. */
class Flags(vararg flags: Int) {
    private val set = flags.toSet()

    fun has(flag: Int) = flag in set
}

class Request(val flags: Flags, val body: Any?)

/** Runnables waiting their turn. */
class TaskQueue {
    val pending = ArrayList<Runnable>()

    fun enqueue(action: Runnable) {
        pending.add(action)
    }

    /** Runs what is pending now, in order; what they queue waits for the next run. */
    fun runPending() {
        val now = pending.toList()
        pending.clear()
        now.forEach(Runnable::run)
    }
}

/** A step on [queue]: kind 1 runs what waits on it. */
class QueueAction(private val queue: TaskQueue, private val kind: Int) : Runnable {
    override fun run() = when (kind) {
        1 -> queue.runPending()
        else -> throw IllegalArgumentException("no queue action $kind")
    }
}

/** Dispatches requests through [send], after the network is checked; retries go on its work queue. */
class RetryTarget(@JvmField val context: Context, private val send: (Request, Int) -> Unit) {
    @JvmField val workQueue = TaskQueue()
    @JvmField val clientQueue = TaskQueue()
    @JvmField val failureHandler = FailureHandler(this)

    /** Sends [request] as try number [attempt]; throws NetworkCheckException if the network fails it. */
    fun dispatch(request: Request, attempt: Int) = send(request, attempt)
}

/** A retry (kind 7): the connectivity-checked dispatch of the request again. */
class RetryAction(
    private val target: RetryTarget,
    private val request: Request,
    private val attempt: Int,
    private val kind: Int,
) : Runnable {
    override fun run() = when (kind) {
        7 -> DeferredAction(target, request, attempt) {}.run()
        else -> throw IllegalArgumentException("no retry action $kind")
    }
}

class FailureHandler(private val target: RetryTarget) {
    /** Queues [request] again as try number [attempt]; [first] puts it ahead of what waits. */
    fun reschedule(request: Request, attempt: Int, first: Boolean) {
        val retry = RetryAction(target, request, attempt, 7)
        if (first) target.workQueue.pending.add(0, retry) else target.workQueue.enqueue(retry)
    }
}

class NetworkCheckException(message: String) : RuntimeException(message)
