/*
 * Mutable 2D point with public double coordinates, used for both pixel and normalized -1..1
 * values.
 */
package com.veltatix.storyboard.catpeople.data;

public class NvPoint {
    public double x;
    public double y;
    public NvPoint(double x, double y){
        this.x = x;
        this.y = y;
    }

    public NvPoint() {
    }
}
