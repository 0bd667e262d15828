package com.veltatix.player.common.utils;

import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsVideoResolution;

/**
 * 编辑用的通用工具
 */
public class CommonUtil {

    /**
     * Edit resolution for an aspect ratio code: 1 为 16:9，2 为 1:1，4 为 9:16，8 为 4:3，16 为 3:4
     * (the codes the editors use). The short side is 720 px; any other code gives 16:9.
     */
    public static NvsVideoResolution getVideoEditResolution(int ratio) {
        NvsVideoResolution resolution = new NvsVideoResolution();
        int shortSide = 720;
        switch (ratio) {
            case 2:
                resolution.imageWidth = shortSide;
                resolution.imageHeight = shortSide;
                break;
            case 4:
                resolution.imageWidth = shortSide;
                resolution.imageHeight = shortSide * 16 / 9;
                break;
            case 8:
                resolution.imageWidth = shortSide * 4 / 3;
                resolution.imageHeight = shortSide;
                break;
            case 16:
                resolution.imageWidth = shortSide;
                resolution.imageHeight = shortSide * 4 / 3;
                break;
            default:
                resolution.imageWidth = shortSide * 16 / 9;
                resolution.imageHeight = shortSide;
                break;
        }
        resolution.imagePAR = new NvsRational(1, 1);
        return resolution;
    }
}
