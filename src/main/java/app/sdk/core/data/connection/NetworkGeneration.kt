/*
 * Names the cellular generations, plus IWLAN and an unknown value.
 */
package app.sdk.core.data.connection

enum class NetworkGeneration {
    UNKNOWN, TWO_G, THREE_G, FOUR_G, FIVE_G, IWLAN
}
