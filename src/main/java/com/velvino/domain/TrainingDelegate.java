/*
 * Callbacks an implementer receives for finishing, per-second handling, and loading, pausing,
 * playing, continuing or stopping video.
 */
package com.velvino.domain;

import com.parse.ParseFile;

public interface TrainingDelegate {
    void onFinish();
    void onHandleSecond();
    void onContinueVideo();
    void onPauseVideo();
    void onPlayVideo();
    void onStopVideo();
    void onVisStart();
    void onLoadVideo(ParseFile video);
}
