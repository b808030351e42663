/*
 * A plain holder that Gson fills from one ad object. The annotations tie JSON keys to the fields:
 * for example, "title" fills headline and "cover" fills coverUrl.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/** One house ad of the ads JSON. */
public class NativeAd {
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("title")
    public String headline;
    @SerializedName("description")
    public String description;
    @SerializedName("icon")
    public String iconUrl;
    @SerializedName("cover")
    public String coverUrl;
    @SerializedName("call_to_action")
    public String callToAction;

    public String getPackageName() {
        return packageName;
    }

    public String getHeadline() {
        return headline;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
