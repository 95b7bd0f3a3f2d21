/*
 * Stand-in for expo-video's player: no media plays here, so the player and its engine (w) keep what
 * they are told: the engine's mute flag and volume, and whether the audio tracks were switched off.
 */
package expo.modules.video.player

import unnamed.Track

class VideoPlayer(
  /** The volume the user set, given back when the player is unmuted. */
  @JvmField var E: Float,
) {
  @JvmField val w = Engine()

  /** The player's view surface. */
  @JvmField val y: Any = Any()

  var audioTracksOff = false
    private set

  /** Switches the audio tracks off. */
  fun q0() {
    audioTracksOff = true
  }

  class Engine {
    var muteFlag = 0
      private set
    var volume = 1f
      private set

    fun n0(flag: Int) {
      muteFlag = flag
    }

    fun P(volume: Float) {
      this.volume = volume
    }
  }

  companion object {
    /** The player's track kinds. */
    @JvmField val a0: Array<Track> = arrayOf()
  }
}
