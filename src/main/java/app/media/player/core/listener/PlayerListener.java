package app.media.player.core.listener;

/**
 * Declares no methods of its own; PlayerRefHolder implements it only to hold the player.
 */
public interface PlayerListener {
}
