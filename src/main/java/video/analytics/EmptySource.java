package video.analytics;

public class EmptySource extends BaseSource {

    public EmptySource() {
        // Passes an empty URL, so a TextUtils.isEmpty(url) check treats this source as having
        // none.
        super("");
    }
}
