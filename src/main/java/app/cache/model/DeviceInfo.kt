/*
 * Immutable record of app version code, device identifier, model and API level.
 */
package app.cache.model

data class DeviceInfo(
  val versionCode:String,
  val deviceId:String,
  val deviceType:String,
  val apiLevel:Int
)
