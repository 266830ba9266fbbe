package app.remoteconfig.store

/**
 * The in-memory place for configs parsed from remote config, handed to RemoteConfigSource. No config
 * is kept in it yet.
 */
class ConfigStore
