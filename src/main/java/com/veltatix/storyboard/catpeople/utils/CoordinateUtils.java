/*
 * Converts face and cat-face landmark points into normalized coordinates and effect transforms,
 * and lines up two time-keyed frame streams. getMapDataFromJson and getJsonDataFromJson parse JSON
 * into FramePoint maps or lists keyed by time. getBgToFxMap, getFxToBgMap and getTranceKeyTime
 * then pair or merge those keys, and they assume ascending key order, which the TreeMaps from
 * getMapDataFromJson give. getTransform turns one pair of point sets into a Transform, and deNoise
 * fills vertical jumps larger than BEAT with interpolated copies. handleData finds long gaps
 * between background times and removes effect times inside them from the maps it is passed. All
 * members are static and keep no state.
 */
package com.veltatix.storyboard.catpeople.utils;

import android.text.TextUtils;
import android.util.Log;

import com.veltatix.storyboard.catpeople.data.FramePoint;
import com.veltatix.storyboard.catpeople.data.NvPoint;
import com.veltatix.storyboard.catpeople.data.Transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoordinateUtils {
    private static final String TAG = "CoordinateUtils";
    /**
     * Vertical jump threshold and step size for deNoise insertion; multiplied by ten it gives the
     * time window of 40 within which getBgToFxMap and getFxToBgMap pair keys.
     */
    public static final float BEAT = 4.0F;
    /**
     * Minimum adjustPoints length accepted by getTransform, which reads indices 1 to 3.
     */
    public static final int CAT_RECT_POINT_NUMBER = 4;
    /**
     * Minimum catFacePoints length accepted by getTransform, which reads indices 0 and 6 and the
     * bounding box of all points.
     */
    public static final int FACE_RECT_POINT_NUMBER = 13;

    /**
     * 获取人脸区域的点,只有XY
     *
     * @param points ---点集{@link NvPoint}
     * @param width  ---清晰度宽
     * @param height ---清晰度高
     * @return
     */
    static String getRegionData(NvPoint[] points, int width, int height) {
        // Width and height must be positive or null is returned, which also keeps the divisions
        // below away from zero.
        if (points == null || width <= 0 || height <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < points.length; i++) {
            // A null point is skipped and adds no pair to the output.
            if (points[i] == null) {
                continue;
            }
            // Maps pixel x to -1..1 around the image center. Example: width 1080, x 810 gives (810
            // - 540) / 540 = 0.5, and x 0 gives -1.
            double x = (points[i].x - width / 2) / (width / 2f);
            // Y is flipped so that up is positive. Example: height 1920, y 480 gives (960 - 480) /
            // 960 = 0.5.
            double y = (height / 2 - points[i].y) / (height / 2f);
            // The comma is left off only after the last array slot, giving the form x0,y0,x1,y1.
            if (i == points.length - 1) {
                stringBuilder.append(x).append(",").append(y);
            } else {
                stringBuilder.append(x).append(",").append(y).append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 根据宽高计算坐标，只有XY,用户对猫脸区域计算
     *
     * @param points ---点集{@link NvPoint}
     * @param width  ---清晰度宽
     * @param height ---清晰度高
     * @return
     */
    static NvPoint[] adjustPointsCoordinate(NvPoint[] points, int width, int height) {
        if (points == null || width <= 0 || height <= 0) {
            return null;
        }
        // Same normalization as getRegionData, but kept as points at matching indices; a null
        // input point leaves a null slot in the result.
        NvPoint[] adjustPoints = new NvPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                continue;
            }
            double x = (points[i].x - width / 2) / (width / 2f);
            double y = (height / 2 - points[i].y) / (height / 2f);
            adjustPoints[i] = new NvPoint(x, y);
        }
        return adjustPoints;
    }

    /**
     * 计算缩放比,锚点，平移，旋转角度
     *
     * @param catFacePoints ---点集{@link NvPoint}
     * @param adjustPoints  ---点集{@link NvPoint}
     * @param width         ---清晰度宽
     * @param height        ---清晰度高
     * @param fxScale       --- 特效默认放大倍数
     * @return {@link Transform}
     */
    static Transform getTransform(NvPoint[] catFacePoints, NvPoint[] adjustPoints, int width, int height, float fxScale) {
        // Returns null unless both arrays are present and long enough for the fixed indices read
        // below.
        if (catFacePoints != null && adjustPoints != null && catFacePoints.length >= FACE_RECT_POINT_NUMBER && adjustPoints.length >= CAT_RECT_POINT_NUMBER) {
            // Rotation in radians is the angle of line adjustPoints[2] to [3] minus the angle of
            // catFacePoints[0] to [6].
            double angle = computeTowLineAngle(catFacePoints[0], catFacePoints[6], adjustPoints[2], adjustPoints[3]);
            // Center of the bounding box of all face points; a null entry in catFacePoints throws
            // inside this call.
            NvPoint catNvPoint0 = getRectCenterPoint(catFacePoints);
            //center change
            double transX = (adjustPoints[1].x - catNvPoint0.x) * width / 2;
            // Together with transX, this moves the face box center onto adjustPoints[1], and
            // multiplying the normalized difference by half the size converts it to pixels.
            // Example: height 1920, target y 0.5 and center y 0.25 give 0.25 * 1920 / 2 = 240.
            double transY = (adjustPoints[1].y - catNvPoint0.y) * height / 2;
            // Anchor is the face box center, converted with the same half-size factor as the
            // translation.
            double anchorX = catNvPoint0.x * width / 2;
            double anchorY = catNvPoint0.y * height / 2;
            // Both axes use the fixed fxScale; scale is not derived from the point sets.
            float scaleX = fxScale;
            float scaleY = fxScale;
            Transform transform = new Transform();
            // The radian angle is converted to degrees before it is stored.
            transform.setRotationZ((float) (angle * (180 / Math.PI))).setScaleX(scaleX).setScaleY(scaleY).setTransX(transX).setTransY(transY).setAnchorX(anchorX).setAnchorY(anchorY);
            return transform;
        }
        return null;
    }

    /**
     * 对数据进行降噪，探测噪点，插入数据
     *
     * @param source 原始数据
     * @return
     */
    static List<Transform> deNoise(List<Transform> source) {
        // Returns a new list that holds the same Transform objects as source plus any inserted
        // clones; source itself is not modified.
        List<Transform> list = new ArrayList<>();
        double transYM = 0.0;
        long timeM = 0;
        double transXM = 0.0;
        for (int i = 0; i < source.size(); i++) {
            // Previous values are loaded only from index 2 on, so frames 0 and 1 are never
            // compared with a predecessor. Each loaded time must parse as a long or a
            // NumberFormatException escapes.
            if (i > 1) {
                Transform transformM = source.get(i - 1);
                timeM = Long.parseLong(transformM.getTime());
                transYM = transformM.getTransY();
                transXM = transformM.getTransX();
            }
            Transform transform = source.get(i);
            double transY = transform.getTransY();
            double transX = transform.getTransX();
            //本次坐标与上次坐标差
            double delta = Math.abs(transYM - transY);
            //超过BEAT 距离就需要在本次插入数据
            if (transYM != 0f && delta > BEAT) {
                // Reached only when the previous transY is nonzero and the vertical jump exceeds
                // BEAT; a horizontal change alone never triggers filling.
                Log.d(TAG, "deNoise -> need inset data delta = " + delta);
                //插入多少个数据
                int num = (int) Math.floor(delta / BEAT);
                //本次数据时间
                long time = Long.parseLong(transform.getTime());
                Log.d(TAG, "deNoise ->insert data before time：" + time + ",transY = " + transform.getTransY() + ", transX = " + transform.getTransX());
                // Inserts floor(delta / BEAT) frames spaced evenly between the previous and
                // current frames. Example: previous transY 10 at time 100 and current 22 at time
                // 200 give delta 12 and num 3, with frames at times 125, 150, 175 and transY 13,
                // 16, 19.
                for (int j = 0; j < num; j++) {
                    //插入数据
                    Transform transformInsert = transform.clone();
                    // Time uses long arithmetic, so fractional steps are truncated.
                    transformInsert.setTime(String.valueOf(timeM + (j + 1) * (time - timeM) / (num + 1)));
                    //插入数据的偏移值在上次和本次的范围
                    transformInsert.setTransY(transYM + (j + 1) * (transY - transYM) / (num + 1));
                    transformInsert.setTransX(transXM + (j + 1) * (transX - transXM) / (num + 1));

                    Log.e(TAG, "deNoise insert data at Time = " + transformInsert.getTime() + ",transY = " + transformInsert.getTransY() + ", transX = " + transformInsert.getTransX());
                    list.add(transformInsert);
                }
                // The real frame follows its inserted predecessors, so output stays in time order
                // whenever source is.
                list.add(transform);
                Log.d(TAG, "deNoise ->insert end ------------------------");
            } else {
                list.add(transform);
            }
        }
        return list;
    }

    /**
     * 获取矩形中点
     *
     * @param points ---点集 {@link NvPoint}
     * @return
     */
    private static NvPoint getRectCenterPoint(NvPoint[] points) {
        // Uses the axis-aligned bounding box, not the mean of the points. Null or empty input
        // yields null, and a null element throws.
        if (points != null && points.length > 0) {
            double minX = points[0].x;
            double maxX = points[0].x;
            double minY = points[0].y;
            double maxY = points[0].y;
            for (int i = 0; i < points.length; i++) {
                NvPoint point = points[i];
                if (point.x < minX) {
                    minX = point.x;
                }
                if (point.y < minY) {
                    minY = point.y;
                }
                if (point.y >= maxY) {
                    maxY = point.y;
                }
                if (point.x >= maxX) {
                    maxX = point.x;
                }
            }
            // 矩形中点
            NvPoint catNvPoint0 = new NvPoint();
            // Example: an x range of 100..300 and a y range of 50..250 give the center (200, 150).
            catNvPoint0.x = (maxX + minX) / 2;
            catNvPoint0.y = (maxY + minY) / 2;
            return catNvPoint0;
        }
        return null;
    }

    /**
     * 计算中点
     *
     * @param point0
     * @param point1
     * @return
     */
    private static NvPoint getCenterPoint(NvPoint point0, NvPoint point1) {
        // Plain midpoint. Example: (0, 0) and (4, 2) give (2, 1).
        NvPoint catNvPoint0 = new NvPoint();
        catNvPoint0.x = (point0.x + point1.x) / 2;
        catNvPoint0.y = (point0.y + point1.y) / 2;
        return catNvPoint0;
    }

    /**
     * 计算两条直线夹角,直线是由两个坐标组成
     *
     * @param point10 直线一的点0
     * @param point11 直线一的点1
     * @param point20 直线二的点0
     * @param point21 直线二的点1
     * @return
     */
    static double computeTowLineAngle(NvPoint point10, NvPoint point11, NvPoint point20, NvPoint point21) {
        // 括号内的角度是最终要看到的角度（顺时针），向上为轴线Y轴负方向，计算与数学不一样的点。
        // 取反 （-angleCat + angleFace）
        double angleCat = computeLineToXAngle(point10, point11);
        double angleFace = computeLineToXAngle(point20, point21);
        // The result is in radians and is not wrapped, so it lies between -2π and 2π. Example:
        // line one along +x (0) and line two along +y (π/2) give π/2.
        return angleFace - angleCat;
    }

    /**
     * 计算两条直线长度比例,直线是由两个坐标组成
     *
     * @param point10 直线一的点0
     * @param point11 直线一的点1
     * @param point20 直线二的点0
     * @param point21 直线二的点1
     * @return
     */
    static float computeTowLineLengthRatio(NvPoint point10, NvPoint point11, NvPoint point20, NvPoint point21) {
        // Returns the second length over the first. Example: lengths 2 and 3 give 1.5. A
        // zero-length first line gives Infinity or NaN rather than an exception.
        double length0 = computeLineLength(point10, point11);
        double lengthlin1 = computeLineLength(point20, point21);
        return (float) (lengthlin1 / length0);
    }

    /**
     * 计算两个点直线与X轴夹角 ，直线是由两个坐标组成
     *
     * @param point0 直线一的点0
     * @param point1 直线一的点1
     * @return 返回弧度
     */
    private static double computeLineToXAngle(NvPoint point0, NvPoint point1) {
        // atan2 covers vertical lines and every quadrant and returns a value in -π..π; two
        // identical points give 0.
        return Math.atan2(point1.y - point0.y, point1.x - point0.x);
    }

    /**
     * 计算直线长度，直线是由两个坐标组成
     *
     * @param point0 直线一的点0
     * @param point1 直线一的点1
     * @return 返回长度
     */
    private static double computeLineLength(NvPoint point0, NvPoint point1) {
        // Euclidean distance; the order of the two points does not matter.
        return Math.sqrt((Math.pow(point0.x - point1.x, 2)) + (Math.pow(point0.y - point1.y, 2)));
    }

    /**
     * 获取猫时间到特效时间map映射
     *
     * @return key=bg time , value fx time
     */
    static Map<Long, Long> getBgToFxMap(Map<Long, FramePoint> bgJsonMap, Map<Long, FramePoint> fxJsonMap) {
        // Null or empty input yields null rather than an empty map.
        if (fxJsonMap == null || fxJsonMap.isEmpty() || bgJsonMap == null || bgJsonMap.isEmpty()) {
            return null;
        }
        Set<Long> fxSet = fxJsonMap.keySet();
        Set<Long> bgSet = bgJsonMap.keySet();
        if (fxSet == null || bgSet == null) {
            return null;
        }
        Map<Long, Long> bgToFx = new TreeMap<>();
        // Arrays follow each map's key iteration order, and the greedy scan below depends on both
        // being ascending.
        Object[] fxTimes = fxSet.toArray();
        Object[] bgTimes = bgSet.toArray();
        // 下次查找的起始位置，仅在匹配成功后后移
        int start = 0;
        // Each bg time takes the first remaining fx time at or before it and less than 40 earlier,
        // not the closest one. Example: bg 100, 140 and fx 90, 110, 130 pair 100 with 90 and 140
        // with 110. start then jumps past the matched fx time and every fx time before it, so each
        // fx time is used at most once.
        for (int i = 0; i < bgTimes.length; i++) {
            long timeBg = (long) bgTimes[i];
            for (int j = start; j < fxTimes.length; j++) {
                long timeFx = (long) fxTimes[j];
                //保证fx时间最接近参考转状态时间，获取trance本次在保证bg时间异常，fx时间也异常，所以预算时间会丢失一个trance
                if (timeBg >= timeFx && Math.abs(timeBg - timeFx) < BEAT * 10) {
                    Log.d(TAG, "getBgToFxMap timeFx = " + timeFx + ",indexFx = " + i + ", timeBg = " + timeBg + ", indexBg = " + j);
                    bgToFx.put(timeBg, timeFx);
                    start = j + 1;
                    break;
                }
            }
        }
        return bgToFx;
    }

    /**
     * 获取时间到时间map映射
     *
     * @return key=fx time , value bg time
     */
    static Map<Long, Long> getFxToBgMap(Map<Long, FramePoint> fxJsonMap, Map<Long, FramePoint> bgJsonMap) {
        if (fxJsonMap == null || fxJsonMap.isEmpty() || bgJsonMap == null || bgJsonMap.isEmpty()) {
            return null;
        }
        Set<Long> fxSet = fxJsonMap.keySet();
        Set<Long> bgSet = bgJsonMap.keySet();
        if (fxSet == null || bgSet == null) {
            return null;
        }
        Object[] fxTimes = fxSet.toArray();
        Object[] bgTimes = bgSet.toArray();
        Map<Long, Long> fxToBg = new TreeMap<>();
        // 下次查找的起始位置，仅在匹配成功后后移
        int start = 0;
        // Same greedy scan with the roles reversed: each fx time takes the first remaining bg time
        // at or after it and less than 40 later. Example: fx 100 with bg 95, 120, 130 pairs with
        // 120, and 95 is then never considered again.
        for (int i = 0; i < fxTimes.length; i++) {
            long timeFx = (long) fxTimes[i];
            for (int j = start; j < bgTimes.length; j++) {
                long timeBg = (long) bgTimes[j];
                //保证fx时间最接近参考转状态时间，获取trance本次在保证bg时间异常，fx时间也异常，所以预算时间会丢失一个trance
                if (timeBg >= timeFx && Math.abs(timeBg - timeFx) < BEAT * 10) {
                    Log.d(TAG, "getFxToBgMap timeFx = " + timeFx + ",indexFx = " + i + ", timeBg = " + timeBg + ", indexBg = " + j);
                    fxToBg.put(timeFx, timeBg);
                    start = j + 1;
                    break;
                }
            }
        }
        return fxToBg;
    }

    /**
     * 对bg 最终的时间列表，取最小时间列表
     *
     * @param bgJsonMap
     * @param fxJsonMap
     * @return
     */
    static List<Long> getTranceKeyTime(Map<Long, FramePoint> bgJsonMap, Map<Long, FramePoint> fxJsonMap) {
        if (fxJsonMap == null || fxJsonMap.isEmpty() || bgJsonMap == null || bgJsonMap.isEmpty()) {
            return null;
        }
        Set<Long> bgSet = bgJsonMap.keySet();
        Set<Long> fxSet = fxJsonMap.keySet();
        if (bgSet == null || fxSet == null) {
            return null;
        }
        Object[] fxTimes = fxSet.toArray();
        Object[] bgTimes = bgSet.toArray();
        List<Long> keys = new ArrayList();
        // Merge step over two ascending key lists that takes the smaller time each round; on ties
        // the fx time is taken first. The loop stops once either list runs out, so the other
        // list's tail is dropped. Example: bg 10, 30 and fx 20, 30, 40 give 10, 20, 30, 30.
        for (int i = 0, j = 0, k = 0; k < fxTimes.length + bgTimes.length && i < bgTimes.length && j < fxTimes.length; k++) {
            long timeBg = (long) bgTimes[i];
            long timeFx = (long) fxTimes[j];
            if (timeBg >= timeFx) {
                keys.add(timeFx);
                j++;
            } else {
                keys.add(timeBg);
                i++;
            }
        }
        return keys;
    }

    /**
     * Parses a JSON array of objects, each with a time value and a mouth array of "{x,y}" strings,
     * into a TreeMap keyed by time. Each frame keeps length points starting at startIndex. Returns
     * null on empty input or a JSONException; a malformed point string throws
     * NumberFormatException or ArrayIndexOutOfBoundsException instead.
     */
    static Map<Long, FramePoint> getMapDataFromJson(String json, int startIndex, int length) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Map<Long, FramePoint> pointMap = new TreeMap<>();
            FramePoint framePoint = null;
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                JSONArray js = (JSONArray) jsonObject.get("mouth");
                String timeStr = String.valueOf(jsonObject.get("time"));
                // startIndex and length are reassigned here, so a correction made for one frame
                // carries into every later frame. An out-of-range startIndex falls back to 0.
                if (startIndex < 0 || startIndex > js.length() - 1) {
                    startIndex = 0;
                }
                // A length of 0, or one that reaches the last entry, takes everything from
                // startIndex to the end. Example: 13 entries, startIndex 4 and length 0 give 9. A
                // negative length is kept, and the array allocation then throws.
                if (length == 0 || length > js.length() - 1 - startIndex) {
                    length = js.length() - startIndex;
                }
                NvPoint[] points = new NvPoint[length];
                framePoint = new FramePoint(points, timeStr);
                for (int j = startIndex; j < startIndex + length; j++) {
                    // Braces are stripped and the rest is split on commas, so "{12.5,40}" gives x
                    // 12.5 and y 40. Values pass through float, so precision beyond float is lost.
                    String point = ((String) js.get(j)).replaceAll("\\{", "").replaceAll("\\}", "");
                    String[] xy = point.split(",");
                    float x = Float.parseFloat(xy[0]);
                    float y = Float.parseFloat(xy[1]);
                    points[j - startIndex] = new NvPoint(x, y);
                }
                // A later frame with the same time replaces the earlier one, and a time that does
                // not parse as a long throws NumberFormatException.
                pointMap.put(Long.valueOf(framePoint.getTime()), framePoint);
            }
            return pointMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Same parsing and index rules as getMapDataFromJson, but frames are kept in input order in a
     * list. Duplicate times are all retained, and the time string is never parsed as a number.
     */
    static List<FramePoint> getJsonDataFromJson(String json, int startIndex, int length) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<FramePoint> jsonDataList = new ArrayList<>();
            FramePoint framePoint = null;

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                JSONArray js = (JSONArray) jsonObject.get("mouth");
                String timeStr = String.valueOf(jsonObject.get("time"));
                if (startIndex < 0 || startIndex > js.length() - 1) {
                    startIndex = 0;
                }
                if (length == 0 || length > js.length() - 1 - startIndex) {
                    length = js.length() - startIndex;
                }
                NvPoint[] points = new NvPoint[length];
                framePoint = new FramePoint(points, timeStr);
                for (int j = startIndex; j < startIndex + length; j++) {
                    String point = ((String) js.get(j)).replaceAll("\\{", "").replaceAll("\\}", "");
                    String[] xy = point.split(",");
                    float x = Float.parseFloat(xy[0]);
                    float y = Float.parseFloat(xy[1]);
                    points[j - startIndex] = new NvPoint(x, y);
                }
                jsonDataList.add(framePoint);
            }
            return jsonDataList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * 判断手是否中间离开镜头，处理json数据
     * 思路：前提是假设人物动作不会有这么大变化，利用转场时间判断，手快速换动作，
     * 人脸消失两到三个time间隔，所以本次时间与上次时间，已经本次时间 和end 时间相差四倍以上，
     * 那么人脸跟办就应该上次移除，同时也要移除end以前数据
     *
     * @param bgToFx
     * @param fxToBg
     */
    public static List<Long[]> handleData(Map<Long, FramePoint> bgToFx, Map<Long, FramePoint> fxToBg, Map<Long, Long> fxJsonToCameraTime, Map<Long, Long> bgJsonToFxTime) {
        // Returns null if either map is empty. Otherwise it changes fxToBg, fxJsonToCameraTime and
        // bgJsonToFxTime in place, and those last two maps must be non-null.
        if (fxToBg == null || fxToBg.isEmpty() || bgToFx == null || bgToFx.isEmpty()) {
            return null;
        } else {
            Set<Long> bgSet = bgToFx.keySet();
            Set<Long> fxSet = fxToBg.keySet();
            if (bgSet == null || fxSet == null) {
                return null;
            }
            Object[] bgTimes = bgSet.toArray();
            Object[] fxTimes = fxSet.toArray();
            List<Long[]> intervals = new ArrayList<>();
            for (int i = 0; i < bgTimes.length; i++) {
                // Each pair of consecutive bg times more than 50 apart becomes a gap {timeM,
                // timeN}. For the last key timeN stays 0, so it never forms a gap. Example: bg
                // times 0, 33, 120 give one gap, {33, 120}.
                long timeM = (long) bgTimes[i];
                long timeN = 0;
                if ((i + 1) < bgTimes.length) {
                    timeN = (long) bgTimes[i + 1];
                }
                if ((timeN - timeM) > 50) {
                    intervals.add(new Long[]{timeM, timeN});
                }
            }

            for (int i = 0; i < intervals.size(); i++) {
                Long[] longs = intervals.get(i);
                Long start = longs[0];
                Long end = longs[1];
                // Every fx time inside a gap, ends included, is removed from the three maps.
                // fxTimes was copied beforehand, so removing from fxToBg here does not disturb the
                // iteration.
                for (int j = 0; j < fxTimes.length; j++) {
                    long timeFx = (long) fxTimes[j];
                    if (timeFx >= start && timeFx <= end) {
                        fxToBg.remove(timeFx);
                        fxJsonToCameraTime.remove(timeFx);
                        bgJsonToFxTime.remove(timeFx);
                    }
                }
            }
            // Gaps are returned in the iteration order of bgToFx's keys.
            return intervals;
        }

    }


}
