/*
 * Stand-in for LiveKit's WebRTC module: the device's WebRTC engine is not here, so each call that
 * reaches it is kept, with the peer id, the operation's name and its arguments.
 */
package io.livekit.reactnative.webrtc

import com.facebook.react.bridge.ReadableArray

class WebRTCModule {
  val calls = mutableListOf<Triple<Int, String, ReadableArray>>()

  companion object {
    @JvmStatic
    fun runPeerOperation(module: WebRTCModule, id: Int, name: String, arguments: ReadableArray) {
      module.calls.add(Triple(id, name, arguments))
    }
  }
}
