package video.analytics;

/**
 * Declares no members, so it is used only as a type.
 */
public interface LoadHook {
}
