/*
 * Holds one instance of each result mapper in a single object, so code that needs several mappers
 * takes one dependency. Each mapper has a default built in place, with a fresh parser for the core
 * and latency mappers, and any one can be replaced by named argument.
 */
package app.result.mapping

class ResultMappers(
    val coreResultMapper: CoreResultMapper = CoreResultMapper(CoreResultParser()),
    val dailyResultMapper: DailyResultMapper = DailyResultMapper(),
    val udpProgressResultMapper: UdpProgressResultMapper = UdpProgressResultMapper(),
    val latencyResultMapper: LatencyResultMapper = LatencyResultMapper(LatencyResultParser()),
    val downloadResultMapper: DownloadResultMapper = DownloadResultMapper(),
    val uploadResultMapper: UploadResultMapper = UploadResultMapper(),
    val videoResultMapper: VideoResultMapper = VideoResultMapper(),
    val publicIpResultMapper: PublicIpResultMapper = PublicIpResultMapper(),
    val reflectionResultMapper: ReflectionResultMapper = ReflectionResultMapper(),
    val tracerouteProgressResultMapper: TracerouteProgressResultMapper = TracerouteProgressResultMapper()
)
