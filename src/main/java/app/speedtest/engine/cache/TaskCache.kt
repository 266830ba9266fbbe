package app.speedtest.engine.cache

/** Kept by ActiveTaskChecker beside its listener. */
class TaskCache
