/*
 * isValid is false for a null or empty url; url is public and mutable, so validity can change.
 */
package video.analytics;

import android.text.TextUtils;

/**
 * A video source given by its URL.
 */
public class BaseSource {
    public String url;

    public BaseSource(String url) {
        this.url = url;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }
}
