package app.result.mapping

/**
 * Maps a [List] into its [String] equivalent using the `toString` function.
 */
class ListToStringMapper : Converter<List<Any?>, String> {
    /**
     * Each element is turned into a string first, so null becomes "null". For example, [1, null]
     * gives "[1, null]".
     */
    override fun map(input: List<Any?>): String {
        return input.map { it.toString() }.toString()
    }
}
