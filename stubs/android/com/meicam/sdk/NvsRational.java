// Stand-in for the Meishe SDK's NvsRational: a fraction num/den (frame rates, pixel aspect).
package com.meicam.sdk;

public class NvsRational {
    private final int num;
    private final int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
