// Stand-in for the Meishe SDK's NvsARFaceContext: keeps the landmark callback it is given. The
// face models are never authorised (see NvsFaceEffect2Init), so no landmarks are reported.
package com.meicam.sdk;

public class NvsARFaceContext {
    private NvsARFaceContextLandmarkCallback landmarkCallback;

    NvsARFaceContext() {
    }

    public void setContextLandmarkCallback(NvsARFaceContextLandmarkCallback callback) {
        landmarkCallback = callback;
    }

    public interface NvsARFaceContextLandmarkCallback {
        void notifyObjectLandmark(float[] landmark, int landmarkSize, int landmarkID, long timeStamp);
    }
}
