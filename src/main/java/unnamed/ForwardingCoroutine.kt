/*
 * Adapts a forwarder's downstream to a suspending callback, and each invocation sends exactly one
 * event downstream.
 */
package unnamed

/** Passes each value on to the forwarder's downstream; kind 0 wraps a [Payload] first. */
public class ForwardingCoroutine(
    private val forwarder: Forwarder,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(value: Any?) {
        when (kind) {
            // If the value has the wrong type for its kind, the cast throws before anything is
            // sent.
            0 -> forwarder.downstream.send(PayloadEvent(value as Payload))
            else -> forwarder.downstream.send(value as Event)
        }
    }
}
