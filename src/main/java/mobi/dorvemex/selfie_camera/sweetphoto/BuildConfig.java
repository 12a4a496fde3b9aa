package mobi.dorvemex.selfie_camera.sweetphoto;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
