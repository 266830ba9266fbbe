package app.search.welcome

/**
 * The welcome screen, as its controller and presenter see it.
 */
interface WelcomeView
