package html5.game.wrapper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
