package braralor.member43020.all_data;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
