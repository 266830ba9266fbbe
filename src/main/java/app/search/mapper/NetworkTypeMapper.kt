/*
 * Declares one untyped conversion; implementations fix the input and output types.
 */
package app.search.mapper

/**
 * Maps coverage filter settings to what a caller needs of the chosen network types.
 */
interface NetworkTypeMapper {
  fun map(input: Any): Any
}
