/* Stand-in for expo-location: the options of the location task's foreground service. */
package expo.modules.location.records

class LocationTaskServiceOptions {
  var notificationTitle: String = ""
  var notificationBody: String = ""
  var killServiceOnDestroy: Boolean = false
  var notificationColor: String? = null
}
