package app.text;

/** Starts the StringBuilder chains that TestDetailsActivity appends numbers to. */
public final class TextBuilders {

    private TextBuilders() {
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }
}
