package si.velvivan.voznired;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
