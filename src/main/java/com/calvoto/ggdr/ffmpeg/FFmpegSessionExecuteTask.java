/*
 * Runnable that runs a prepared FFmpeg session on whichever thread calls run, blocking there until
 * FFmpegKitConfig.ffmpegExecute returns, and then resolves the bridge promise.
 */
package com.calvoto.ggdr.ffmpeg;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.facebook.react.bridge.Promise;

public class FFmpegSessionExecuteTask implements Runnable {

  private final FFmpegSession ffmpegSession;
  private final Promise promise;

  public FFmpegSessionExecuteTask(FFmpegSession ffmpegSession, Promise promise) {
    this.ffmpegSession = ffmpegSession;
    this.promise = promise;
  }

  @Override
  public void run() {
    FFmpegKitConfig.ffmpegExecute(ffmpegSession);
    // The promise gets null however the session ended, and is reached only if ffmpegExecute
    // returns normally.
    promise.resolve(null);
  }
}
