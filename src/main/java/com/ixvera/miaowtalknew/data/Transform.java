/*
 * Holds one 2D transform: X and Y scale, X and Y translation, rotation about Z, an anchor point
 * and a time string. Setters return the same instance so calls can be chained, except setTime,
 * which returns nothing. clone copies all eight fields into a new instance, and toString prints
 * only the scale, translation and rotation.
 */
package com.ixvera.miaowtalknew.data;

public class Transform {

    private float mScaleX;
    private float mScaleY;
    /**
     * Translation and anchor values are doubles while scale and rotation are floats, so a clone
     * keeps each at its own precision.
     */
    private double mTransX;
    private double mTransY;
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

    /**
     * The anchor point is kept apart from the translation, and toString never prints it.
     */
    private double mAnchorX;
    private double mAnchorY;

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

    @Override
    public Transform clone() {
        // The copy is built through the public constructor and never calls Object.clone, so no
        // Cloneable check or CloneNotSupportedException applies.
        Transform transform = new Transform();
        // The chain works because each setter returns this same new instance. setTime returns
        // nothing, so it follows the chain.
        transform.setRotationZ(this.getRotationZ())
                .setScaleY(this.getScaleY())
                .setScaleX(this.getScaleX())
                .setAnchorY(this.getAnchorY())
                .setAnchorX(this.getAnchorX())
                .setTransX(this.getTransX())
                .setTransY(this.getTransY());
        // The String reference is shared with the source, which is harmless because String is
        // immutable.
        transform.setTime(this.getTime());
        return transform;
    }


    @Override
    public String toString() {
        // Anchor and time are left out, so two transforms that differ only there print the same
        // text.
        return "Transform{" +
                "mScaleX=" + mScaleX +
                ", mScaleY=" + mScaleY +
                ", mTransX=" + mTransX +
                ", mTransY=" + mTransY +
                ", mRotationZ=" + mRotationZ +
                '}';
    }
}
