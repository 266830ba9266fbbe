package app.sdk.core.data.config

/** [cellInfoUpdateMode]: 0 no fresh cell-info request, 2 on the calling thread, other values on the executor. */
class BackgroundConfig(val cellInfoUpdateMode: Int = 1)
