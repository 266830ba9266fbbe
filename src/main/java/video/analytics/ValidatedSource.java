package video.analytics;

import android.text.TextUtils;

public class ValidatedSource extends BaseSource {

    public String key;

    public ValidatedSource(String url, String key) {
        super(url);
        this.key = key;
    }

    @Override
    public boolean isValid() {
        // Valid only when both url and key are non-null and non-empty.
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(key);
    }
}
