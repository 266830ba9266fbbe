package app.dependencies

/** Handed to DependenciesChecker, which needs nothing from it. */
internal class DependencyFactory
