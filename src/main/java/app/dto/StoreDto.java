/*
 * Holds two store identifiers taken from the "apple" and "google" JSON keys. Either getter returns
 * null when its key is missing.
 */
package app.dto;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class StoreDto {

    @SerializedName(
            value = "apple"
    )
    private String appleId;

    @SerializedName(
            value = "google"
    )
    private String googleId;

    @Nullable
    public String getAppleId() {
        return appleId;
    }

    @Nullable
    public String getGoogleId() {
        return googleId;
    }

    public void setAppleId(String appleId) {
        this.appleId = appleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }
}
