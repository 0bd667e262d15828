/*
 * Applies a storyboard effect that places a region tracked in one video (the fx clip) onto a
 * region tracked in another (the main clip). addStoryBoardFx loads per-frame point sets for both
 * clips from JSON, has CoordinateUtils pair their frame times and find time ranges that cannot be
 * paired, trims both clips to a common window, and then builds region keys and transform keys with
 * times relative to the trim-in point. StoryBoardXmlUtils.setParam merges these lists into an XML
 * template. The resulting string becomes the "Description String" of a built-in "Storyboard" fx on
 * the main clip.
 */
package com.veltatix.storyboard.catpeople.utils;

import android.content.Context;

import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.veltatix.storyboard.catpeople.data.FramePoint;
import com.veltatix.storyboard.catpeople.data.NvPoint;
import com.veltatix.storyboard.catpeople.data.RegionData;
import com.veltatix.storyboard.catpeople.data.StoryData;
import com.veltatix.storyboard.catpeople.data.Transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeLineUtils {
    //倍率
    private static final float SCALE_RATIO = 1.2f;

    /**
     * 添加海报效果到素材上
     *
     * @param context   android上下文
     * @param mainClip  原始视频的 clip
     * @param fxClip    海报视频的 clip
     * @param storyData 海报内容json 的地址
     * @param fromAsset 海报内容json 是assets内还是sdcard中
     */
    public static void addStoryBoardFx(Context context, NvsVideoClip mainClip, NvsVideoClip fxClip, StoryData storyData, boolean fromAsset) {
        if (mainClip == null) {
            return;
        }
        // Existing fx are removed first, so calling this method again replaces the Storyboard fx
        // instead of stacking a second one.
        mainClip.removeAllFx();
        NvsVideoFx videoFx = mainClip.appendBuiltinFx("Storyboard");
        if (videoFx == null) {
            return;
        }
        String fxClipPointsStr;
        String mainClipPointsStr;
        // fromAsset decides whether both point files are read from the assets or from external
        // storage.
        if (fromAsset) {
            fxClipPointsStr = FileUtils.getStringFromAssetFile(context, storyData.fxClipPointPath);
            mainClipPointsStr = FileUtils.getStringFromAssetFile(context, storyData.mainClipPointPath);
        } else {
            fxClipPointsStr = FileUtils.getStringFromSDcardFile(storyData.fxClipPointPath);
            mainClipPointsStr = FileUtils.getStringFromSDcardFile(storyData.mainClipPointPath);
        }
        //海报的 map
        Map<Long, FramePoint> fxPointsMap = CoordinateUtils.getMapDataFromJson(fxClipPointsStr, 0, CoordinateUtils.FACE_RECT_POINT_NUMBER);
        //素材的 map
        Map<Long, FramePoint> mainClipMap = CoordinateUtils.getMapDataFromJson(mainClipPointsStr, 1, CoordinateUtils.CAT_RECT_POINT_NUMBER);
        //素材上的人头合成海报后的轨迹
        Map<Long, Long> mainClipToFxMap = CoordinateUtils.getBgToFxMap(mainClipMap, fxPointsMap);
        //海报上人头合成素材后轨迹
        Map<Long, Long> fxToMainClipMap = CoordinateUtils.getFxToBgMap(fxPointsMap, mainClipMap);
        //素材上无法合成海报的区间
        List<Long[]> mainClipRangeList = CoordinateUtils.handleData(mainClipMap, fxPointsMap, fxToMainClipMap, mainClipToFxMap);
        //脚本上的无法合成海报的区间
        List<Long[]> fxRangeList = CoordinateUtils.handleData(fxPointsMap, mainClipMap, fxToMainClipMap, mainClipToFxMap);
        // Without both pairing maps, nothing is trimmed or keyed; the Storyboard fx stays attached
        // with no description set.
        if (mainClipToFxMap == null || fxToMainClipMap == null) {
            return;
        }
        List<Long> mainClipTimeList = CoordinateUtils.getTranceKeyTime(mainClipMap, fxPointsMap);
        List<Transform> tranceList = new ArrayList<>();
        List<RegionData> regionDataList = new ArrayList<>();
        NvsSize mainClipSize = NvsStreamingContext.getInstance().getAVFileInfo(storyData.mainClipPath).getVideoStreamDimension(0);
        NvsSize fxClipSize = NvsStreamingContext.getInstance().getAVFileInfo(storyData.fxClipPath).getVideoStreamDimension(0);
        // trimIn is the first key returned by fxToMainClipMap's iteration; an empty map throws
        // here.
        long trimIn = (long) fxToMainClipMap.keySet().toArray()[0];
        // The last entry of the key-time list sets the end of the mix; an empty list throws.
        long lastKeyTime = mainClipTimeList.get(mainClipTimeList.size() - 1);
        // Example: a last key time of 5000 with trimIn 400 gives 5000 - 400 - 80 = 4520, the mix's
        // length. The same value later becomes the template clipDuration; the clips' trim-out
        // point is trimIn + trimOut on the file's own time line.
        long trimOut = lastKeyTime - trimIn - 80;
        // Map times are multiplied by 1000 for the trim calls; with trimIn 400 and trimOut 4520,
        // both clips get in 400000 and out 4920000, so they stay aligned.
        long fixTrimIn = trimIn * 1000;
        mainClip.changeTrimInPoint(fixTrimIn, true);
        fxClip.changeTrimInPoint(fixTrimIn, true);
        long fixTrimOut = (trimIn + trimOut) * 1000;
        mainClip.changeTrimOutPoint(fixTrimOut, true);
        fxClip.changeTrimOutPoint(fixTrimOut, true);
        long startMainClipRangeTime = 0;
        long endMainClipRangeTime = 0;
        long startFxRangeTime = 0;
        long endFxRangeTime = 0;
        // The main-clip span needs more than one range, while the fx span needs only one; each
        // span runs from the first range's start to the last range's end, so gaps between ranges
        // are excluded too. With the zero defaults, only time 0 falls inside.
        if (mainClipRangeList != null && mainClipRangeList.size() > 1) {
            Long[] startRange = mainClipRangeList.get(0);
            startMainClipRangeTime = startRange[0];
            Long[] endRange = mainClipRangeList.get(mainClipRangeList.size() - 1);
            endMainClipRangeTime = endRange[1];
        }
        if (fxRangeList != null && fxRangeList.size() > 0) {
            Long[] startRange = fxRangeList.get(0);
            // The fx span is widened by 120 on each side; for example, ranges [1000,1500] and
            // [3000,3200] give 880 to 3320.
            startFxRangeTime = startRange[0] - 120;
            Long[] endRange = fxRangeList.get(fxRangeList.size() - 1);
            endFxRangeTime = endRange[1] + 120;
        }
        // First pass: builds region keys from the fx clip points for each usable key time.
        for (int i = 0; i < mainClipTimeList.size(); i++) {
            Long time = mainClipTimeList.get(i);
            if (time < trimIn) {
                continue;
            }
            if (time >= startMainClipRangeTime && time <= endMainClipRangeTime) {//不认为这种情况正确
                continue;
            }
            if (time >= startFxRangeTime && time <= endFxRangeTime) {//不认为这种情况正确
                continue;
            }
            FramePoint fxPoint = null;
            // A main-clip time is translated to its paired fx time; any other time is used
            // directly as an fx time.
            if (mainClipMap.containsKey(time)) {
                Long mainTime = mainClipToFxMap.get(time);
                if (mainClipToFxMap.get(time) != null) {
                    fxPoint = fxPointsMap.get(mainTime);
                }
            } else {
                fxPoint = fxPointsMap.get(time);

            }
            if (fxPoint != null) {
                String regionDataStr = CoordinateUtils.getRegionData(fxPoint.getPoints(), fxClipSize.width, fxClipSize.height);
                // The key time is the fx point's own time minus trimIn, not the loop time.
                RegionData regionData = new RegionData(String.valueOf(Long.parseLong(fxPoint.getTime()) - trimIn), regionDataStr);
                regionDataList.add(regionData);
            }
        }
        // Boundary keys with an empty region string are added after all frame keys, so the list is
        // not in time order, and setParam writes them in this order.
        if (mainClipRangeList != null && mainClipRangeList.size() > 1) {
            RegionData regionData = new RegionData(String.valueOf(startMainClipRangeTime - trimIn), "");
            regionDataList.add(regionData);
            regionData = new RegionData(String.valueOf(endMainClipRangeTime - trimIn), "");
            regionDataList.add(regionData);
        }
        if (fxRangeList != null && fxRangeList.size() > 0) {
            RegionData regionData = new RegionData(String.valueOf(startFxRangeTime - trimIn), "");
            regionDataList.add(regionData);
            regionData = new RegionData(String.valueOf(endFxRangeTime - trimIn), "");
            regionDataList.add(regionData);
        }
        // The ratio is computed once, from the first frame that has both points, and reused for
        // every later transform.
        float ratio = 0;
        for (int i = 0; i < mainClipTimeList.size(); i++) {
            Long time = mainClipTimeList.get(i);
            if (time < trimIn) {
                continue;
            }
            if (time >= startMainClipRangeTime && time <= endMainClipRangeTime) {//不认为这种情况正确
                continue;
            }
            if (time >= startFxRangeTime && time <= endFxRangeTime) {//不认为这种情况正确
                continue;
            }
            FramePoint mainFrontPoint = null;
            FramePoint fxPoint = null;
            if (mainClipMap.containsKey(time)) {
                mainFrontPoint = mainClipMap.get(time);
                Long mainTime = mainClipToFxMap.get(time);
                if (mainClipToFxMap.get(time) != null) {
                    fxPoint = fxPointsMap.get(mainTime);
                }
            } else {
                // For an fx-only time, the main point is found through fxToMainClipMap, so a time
                // without a pairing is skipped at the null check below.
                Long fxTime = fxToMainClipMap.get(time);
                if (fxToMainClipMap.get(time) != null) {
                    mainFrontPoint = mainClipMap.get(fxTime);
                }
                fxPoint = fxPointsMap.get(time);
            }
            if (fxPoint == null || mainFrontPoint == null) {
                continue;
            }
            NvPoint[] fxPoints = fxPoint.getPoints();
            NvPoint[] backPoints = mainFrontPoint.getPoints();
            NvPoint[] newFxPoints = CoordinateUtils.adjustPointsCoordinate(fxPoints, fxClipSize.width, fxClipSize.height);
            NvPoint[] newBackPoints = CoordinateUtils.adjustPointsCoordinate(backPoints, mainClipSize.width, mainClipSize.height);
            if (ratio == 0) {
                // Compares fx points 0 and 6 with main points 2 and 3, so both adjusted arrays
                // must have at least those indices.
                ratio = CoordinateUtils.computeTowLineLengthRatio(newFxPoints[0], newFxPoints[6], newBackPoints[2], newBackPoints[3]);
            }
            // The output frame size is fixed at 720 by 1280, whatever the sizes of the source
            // videos.
            Transform transform = CoordinateUtils.getTransform(newFxPoints, newBackPoints, 720, 1280, ratio * SCALE_RATIO);
            if (transform == null) {
                continue;
            }
            // Times are relative to the trim-in point; for example, key time 1400 with trimIn 400
            // gives 1000.
            transform.setTime(String.valueOf(mainClipTimeList.get(i) - trimIn));
            tranceList.add(transform);
        }
        // trimOut becomes the template's clipDuration, so the description covers exactly the
        // trimmed length.
        String setParamResult = StoryBoardXmlUtils.setParam(context, storyData.storyTemplate, tranceList, regionDataList, trimOut);
        // setParam can return null, for example when the transform list is empty, and that null is
        // passed to the fx as is.
        videoFx.setStringVal("Description String", setParamResult);
        videoFx.setBooleanVal("No Background", true);
    }
}
