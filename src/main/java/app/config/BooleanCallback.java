/*
 * Single-method callback taking a boolean; RemoteConfig keeps a list of these.
 */
package app.config;

public interface BooleanCallback {
    void call(boolean b);
}
