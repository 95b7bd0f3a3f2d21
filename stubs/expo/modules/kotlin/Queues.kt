/* Stand-in for the Expo modules host: the queues a function can be asked to run on. */
package expo.modules.kotlin

enum class Queues {
  MAIN,
  DEFAULT,
}
