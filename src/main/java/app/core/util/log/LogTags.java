package app.core.util.log;

/** The tag that the screens log under. */
public class LogTags {
    public static final String TAG = "WordBook";
}
