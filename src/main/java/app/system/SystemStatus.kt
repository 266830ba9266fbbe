package app.system

/** The device state a running task records. */
interface SystemStatus
