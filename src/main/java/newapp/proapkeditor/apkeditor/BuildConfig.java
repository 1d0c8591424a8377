package newapp.proapkeditor.apkeditor;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
