/*
 * Holds one frame's placement of an effect: scale, anchor, translation, Z rotation and a time
 * string. Most setters return this, so CoordinateUtils.getTransform can build one in a single
 * chain. setTime returns void and must be called on its own.
 */
package com.veltatix.storyboard.catpeople.data;

public class Transform {
    private float mScaleX;
    private float mScaleY;
    private double mAnchorX;
    private double mAnchorY;
    private double mTransX;
    private double mTransY;
    /**
     * Rotation in degrees, since getTransform converts its radian angle before storing it.
     */
    private float mRotationZ;
    private String mTime;

    public float getScaleX() {
        return mScaleX;
    }

    public Transform setScaleX(float scaleX) {
        mScaleX = scaleX;
        return this;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public Transform setScaleY(float scaleY) {
        mScaleY = scaleY;
        return this;
    }

    public double getTransX() {
        return mTransX;
    }

    public Transform setTransX(double transX) {
        mTransX = transX;
        return this;
    }

    public double getTransY() {
        return mTransY;
    }

    public Transform setTransY(double transY) {
        mTransY = transY;
        return this;
    }

    public float getRotationZ() {
        return mRotationZ;
    }

    public Transform setRotationZ(float rotationZ) {
        mRotationZ = rotationZ;
        return this;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public double getAnchorX() {
        return mAnchorX;
    }

    public Transform setAnchorX(double anchorX) {
        mAnchorX = anchorX;
        return this;
    }

    public double getAnchorY() {
        return mAnchorY;
    }

    public Transform setAnchorY(double anchorY) {
        mAnchorY = anchorY;
        return this;
    }
    /**
     * Copies every field into a new instance without calling super.clone. deNoise relies on this
     * to make inserted frames that keep scale, anchor and rotation while it overwrites time and
     * translation.
     */
    @Override
    public Transform clone() {
        Transform transform = new Transform();
        transform.setRotationZ(getRotationZ()).setScaleY(getScaleY())
                .setScaleX(getScaleX()).setAnchorY(getAnchorY()).setAnchorX(getAnchorX())
                .setTransX(getTransX()).setTransY(getTransY());
        // Kept apart because setTime returns void and cannot join the chain above.
        transform.setTime(getTime());
        return transform;
    }

    /**
     * Omits anchors and time, so two transforms that print the same can still differ.
     */
    @Override
    public String toString() {
        return "Transform{" +
                "mScaleX=" + mScaleX +
                ", mScaleY=" + mScaleY +
                ", mTransX=" + mTransX +
                ", mTransY=" + mTransY +
                ", mRotationZ=" + mRotationZ +
                '}';
    }
}
