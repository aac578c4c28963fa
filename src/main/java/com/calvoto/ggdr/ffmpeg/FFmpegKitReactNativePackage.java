/*
 * Registers the native module with React Native: createNativeModules hands back one
 * FFmpegKitReactNativeModule built on the given context, and createViewManagers contributes no
 * views.
 */
package com.calvoto.ggdr.ffmpeg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class FFmpegKitReactNativePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new module tied to the context passed in.
    return Collections.singletonList(new FFmpegKitReactNativeModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
