package app.speedtest.engine

/** Something that follows an engine's tasks; ActiveTaskChecker holds one. */
interface EngineListener
