package app.network.stats

/** Makes the collector of a running task's network statistics. */
interface TaskNetworkStatsCollectorFactory
