/*
 * Hosts React Native in the app. The application hands out a single ReactNativeHost, which names
 * the JavaScript entry module and the native packages JavaScript can reach. Dependency injection
 * comes from the base class. Developer support and the new architecture follow build configuration
 * flags.
 */
package com.calvoto.ggdr;

import android.app.Application;

import com.calvoto.ggdr.ffmpeg.FFmpegKitReactNativePackage;
import com.calvoto.ggdr.swinganalysis.SwingAnalysisPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;

import dagger.hilt.android.HiltAndroidApp;

import java.util.Arrays;
import java.util.List;

@HiltAndroidApp(Application.class)
public class MainApplication extends Hilt_MainApplication implements ReactApplication {

  private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // JavaScript can call only the modules of these four packages. A new native package must be
      // listed here to be reachable.
      return Arrays.asList(
          new MainReactPackage(),
          new LockRotationPackage(),
          new FFmpegKitReactNativePackage(),
          new SwingAnalysisPackage());
    }

    @Override
    protected String getJSMainModuleName() {
      // Entry module of the JavaScript bundle.
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
