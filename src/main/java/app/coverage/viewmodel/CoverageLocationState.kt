/*
 * currentLocationState tests these in the order NoPermission, LocationDisabled,
 * BackgroundPermissionNeeded, Granted, so only the first failing check decides the card.
 */
package app.coverage.viewmodel

/**
 * Where the location permission and settings stand, which decides the card the coverage map shows.
 * Granted has no card.
 */
abstract class CoverageLocationState {
  object NoPermission : CoverageLocationState()
  object LocationDisabled : CoverageLocationState()
  object BackgroundPermissionNeeded : CoverageLocationState()
  object Granted : CoverageLocationState()
}
