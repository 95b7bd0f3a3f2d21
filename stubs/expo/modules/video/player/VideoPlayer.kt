/*
 * Stand-in for expo-video's player: no media plays here, so the player and its engine keep what
 * they are told: the engine's mute flag and volume, and whether the audio tracks were switched off.
 */
package expo.modules.video.player

class VideoPlayer(
  /** The volume the user set, given back when the player is unmuted. */
  @JvmField var userVolume: Float,
) {
  @JvmField val engine = Engine()

  /** The player's view surface. */
  @JvmField val surface: Any = Any()

  var audioTracksOff = false
    private set

  fun disableAudioTracks() {
    audioTracksOff = true
  }

  class Engine {
    var muteFlag = 0
    var volume = 1f
  }
}
