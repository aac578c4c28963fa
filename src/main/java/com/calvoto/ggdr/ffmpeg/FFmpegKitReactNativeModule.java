package com.calvoto.ggdr.ffmpeg;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegKitReactNativeModule extends ReactContextBaseJavaModule {

  // Sessions run one after another, off the thread JavaScript calls from.
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  public FFmpegKitReactNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "FFmpegKitReactNativeModule";
  }

  /**
   * Runs ffmpeg with the given arguments; the promise resolves once ffmpeg has returned.
   */
  @ReactMethod
  public void ffmpegSessionExecute(ReadableArray arguments, Promise promise) {
    String[] args = new String[arguments.size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = arguments.getString(i);
    }
    EXECUTOR.submit(new FFmpegSessionExecuteTask(FFmpegSession.create(args), promise));
  }
}
