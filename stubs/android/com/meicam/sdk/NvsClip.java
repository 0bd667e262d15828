// Part of the stand-in for the Meishe SDK: what its video and audio clips share, a media file
// with a trim range in microseconds inside the file's duration.
package com.meicam.sdk;

import java.util.List;

abstract class NvsClip {
    final String path;
    private final long fileDuration;
    private long trimIn;
    private long trimOut;

    NvsClip(String path, long fileDuration) {
        this.path = path;
        this.fileDuration = fileDuration;
        this.trimOut = fileDuration;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    /** Moves the trim in, kept within [0, trim out]; returns the trim in now set. */
    public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimIn, trimOut));
        return trimIn;
    }

    /** Moves the trim out, kept within [trim in, file duration]; returns the trim out now set. */
    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        trimOut = Math.max(trimIn, Math.min(newTrimOut, fileDuration));
        return trimOut;
    }

    static long totalLength(List<? extends NvsClip> clips) {
        long length = 0;
        for (NvsClip clip : clips) {
            length += clip.trimOut - clip.trimIn;
        }
        return length;
    }
}
