package tarzan.kong.legend;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
