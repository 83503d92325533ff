/*
 * Builds addresses by appending path directly to the Remote Config string "website" or "api" from
 * the app's Firebase instance, adding no separator.
 */
package ai.message.utils;

import ai.message.App;

public class RemoteConfigUtils {

    public static String getWebsite(String path) {
        String website = App.getInstance().getFirebaseRemoteConfig().getString("website");
        return website + path;
    }

    public static String getEndpoint(String path) {
        String endpoint = App.getInstance().getFirebaseRemoteConfig().getString("api");
        return endpoint + path;
    }
}
