package app.location

/** Whether any location provider is on. */
data class LocationSettingsState(val gpsEnabled: Boolean)
