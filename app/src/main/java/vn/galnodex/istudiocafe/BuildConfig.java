package vn.galnodex.istudiocafe;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "vn.galnodex.istudiocafe";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.12.31";
  public static final int VERSION_CODE = 36;
}
