/*
 * Gson maps the "ads" array onto the list; it stays null when the key is missing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The ads JSON: {"ads": [...]}. */
public class NativeAdResponse {
    @SerializedName("ads")
    public ArrayList<NativeAd> ads;

    public ArrayList<NativeAd> getAds() {
        return ads;
    }
}
