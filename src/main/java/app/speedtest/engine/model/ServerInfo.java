/*
 * An empty final model class; it declares no fields, constructors or methods.
 */
package app.speedtest.engine.model;

public final class ServerInfo {
}
