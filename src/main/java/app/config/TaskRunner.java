/*
 * Creates a named thread that has not been started; callers must call start() themselves.
 */
package app.config;

public class TaskRunner {

    public static Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }
}
