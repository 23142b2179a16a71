/*
 * Implements the client's fallback token storage on a private shared preferences file, keeping the
 * access and refresh tokens as strings under two fixed keys.
 */
package pridalia.auth;

import android.content.Context;
import android.content.SharedPreferences;

import tokenstorage.FallbackStorage;

public class SharedPrefsTokenStore implements FallbackStorage {
    private SharedPreferences preferences;

    public SharedPrefsTokenStore(Context context) {
        this.preferences = context.getSharedPreferences("PRIDALIA_PREFERENCES", Context.MODE_PRIVATE);
    }

    private String readPref(String prefName) {
        // A missing key reads as an empty string, never null.
        return preferences.getString(prefName, "");
    }

    private void writePref(String prefName, String prefValue) {
        // apply updates memory at once and writes to disk in the background; saveTokens makes the
        // two tokens separate edits.
        preferences.edit().putString(prefName, prefValue).apply();
    }

    @Override
    public String getRefreshToken() {
        return readPref("refresh_token");
    }

    @Override
    public void saveTokens(String accessToken, String refreshToken) {
        writePref("access_token", accessToken);
        writePref("refresh_token", refreshToken);
    }

    @Override
    public String getAccessToken() {
        return readPref("access_token");
    }
}
