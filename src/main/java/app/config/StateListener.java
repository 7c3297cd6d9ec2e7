/*
 * Callbacks for a view that reports visibility changes with a window location flag, its dismissal,
 * and x position changes.
 */
package app.config;

public interface StateListener {
    public void onVisibilityChanged(boolean visibility,
                                    int windowLocationFlag);
    public  void onDismiss();
    public void onPositionChanged(int x, boolean isRelative);
}
