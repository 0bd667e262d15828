// Stand-in for the Meishe SDK's NvsAudioResolution: a timeline's sample rate and channel count.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
