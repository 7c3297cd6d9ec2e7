/*
 * Returns the privacy and user agreement links held in RemoteConfig's static fields.
 */
package app.config;

public class AgreementUrls {

    public static String privacyUrl() {
        return RemoteConfig.userPrivacyUrl;
    }

    public static String userAgreementUrl() {
        return RemoteConfig.userAgreementUrl;
    }
}
