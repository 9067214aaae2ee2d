/*
 * Builds an ExoPlayer DefaultLoadControl with fixed buffer limits, keeping about five seconds
 * buffered since minimum and maximum are both 5000 ms.
 */
package com.evsatra.mediarecyclerview.util

import com.google.android.exoplayer2.DefaultLoadControl

private const val MIN_BUFFER_DURATION = 5000
private const val MAX_BUFFER_DURATION = 5000
/**
 * Playback starts once 1500 ms is buffered, or 3000 ms after a rebuffer.
 */
private const val BUFFER_FOR_PLAYBACK = 1500
private const val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 3000

class ExoUtil {
  companion object {
    fun getLoadController(): DefaultLoadControl {
      return DefaultLoadControl.Builder()
        .setBufferDurationsMs(
          MIN_BUFFER_DURATION,
          MAX_BUFFER_DURATION,
          BUFFER_FOR_PLAYBACK,
          DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        )
        .createDefaultLoadControl()
    }
  }
}
