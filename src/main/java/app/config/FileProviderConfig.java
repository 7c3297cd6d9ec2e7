/*
 * Static file provider settings; the authority formats to "com.example.app.fileprovider".
 */
package app.config;

public class FileProviderConfig {
    public static String providerVersion = "0";
    public static String providerPath = "";
    public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.example.app");
}
