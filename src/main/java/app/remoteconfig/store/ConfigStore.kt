package app.remoteconfig.store

/**
 * The in-memory place for configs parsed from remote config, handed to RemoteConfigSource. It keeps
 * no config.
 */
class ConfigStore
