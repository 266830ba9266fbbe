/*
 * The three connection kinds NetworkUiState can report; NONE is its starting value.
 */
package app.network.state

enum class NetworkType {
    WIFI, MOBILE, NONE
}
