/*
 * The pieces of ForwardingCoroutine and ViewTreeWalkCoroutine: a forwarder with its downstream
 * channel of events, the event that carries a payload, and the pair of maps whose values are walked.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel

/** Something sent downstream. */
interface Event

data class Payload(val value: Any?)

data class PayloadEvent(val payload: Payload) : Event

class Forwarder(val downstream: SendChannel<Event>)

/** Two maps whose values are walked in turn. */
class MapPair(val first: Map<*, *>, val second: Map<*, *>)
