package de.daltatra.alhambra;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
