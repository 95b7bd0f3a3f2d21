/* Stand-in for the Expo modules host: marks a record's property that JavaScript sets. */
package expo.modules.kotlin.records

@Retention(AnnotationRetention.RUNTIME)
annotation class Field
