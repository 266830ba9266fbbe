/*
 * Three mapping contracts: a one-way converter whose typed and untyped methods default to each
 * other, a two-way converter, and a parser from a stored form.
 */
package app.result.mapping

/**
 * A one-way mapping. An implementation overrides either the typed [map] or the untyped [convert];
 * each defaults to the other.
 */
@Suppress("UNCHECKED_CAST")
interface Converter<in I, out O> {
    /**
     * An implementation must override at least one of the two methods. If it overrides neither,
     * each call recurses into the other without end.
     */
    fun map(input: I): O = convert(input as Any) as O
    fun convert(input: Any): Any = map(input as I) as Any
}

/** A two-way mapping. */
interface ResultConverter {
    fun convert(input: Any): Any
    fun revert(input: Any): Any
}

/** Parses a stored form [S] into a result [T]. */
interface JsonParser<out T, in S> {
    fun fromJson(input: S): T
}
