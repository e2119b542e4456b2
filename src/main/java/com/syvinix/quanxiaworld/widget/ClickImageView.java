/*
 * Shows an image and turns single taps into hits on fixed polygonal areas on it. Area outlines
 * come from a table of corner points in a 1920-unit-wide space, scaled to the drawable's width and
 * built into Paths on the first draw. A quick, nearly still tap is tested against each area in
 * table order. The first match becomes the selection, is reported to the listener and gets a thin
 * outline on later draws, while any other release clears the selection.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ClickImageView extends AppCompatImageView {
    private static final String TAG = "ClickImageView";

    /**
     * A release counts as a tap only if it comes less than 1000 ms after the press and the finger
     * moved less than 5 px on each axis.
     */
    private static final int MAX_TAP_DURATION_MS = 1000;
    private static final float MAX_TAP_MOVE_PX = 5;
    /**
     * Width of the space that PATH_POINTS uses; dividing the drawable's bounds width by it gives
     * the scale factor.
     */
    private static final float ORIGIN_WIDTH = 1920f;

    /**
     * Each row is one closed polygon given as flat x,y pairs, and its row index is the position
     * passed to OnAreaClickListener.
     */
    private static final int[][] PATH_POINTS = new int[][]{

            {593, 69, 606, 43, 630, 21, 637, 47, 635, 90, 594, 78},
            {873, 193, 894, 194, 906, 202, 923, 219, 930, 230, 900, 215, 875, 201},
            {1679, 920, 1703, 923, 1720, 938, 1752, 954, 1742, 966, 1710, 945, 1684, 933},
            {1702, 344, 1724, 345, 1738, 356, 1770, 374, 1760, 385, 1728, 365, 1706, 354},
            {1591, 805, 1601, 776, 1625, 766, 1653, 770, 1648, 785},
            {1514, 632, 1540, 622, 1560, 643, 1579, 646, 1580, 654, 1557, 664, 1523, 669},
            {470, 345, 489, 316, 510, 344, 496, 358},
            {1025, 288, 1036, 268, 1051, 288, 1041, 294},
            {1395, 916, 1406, 899, 1432, 888, 1449, 910, 1436, 916, 1412, 929},
            {934, 999, 1012, 989, 974, 1030},
            {891, 928, 986, 874, 1028, 917, 984, 953, 894, 968},
            {1062, 883, 1145, 873, 1120, 911},
            {256, 727, 309, 755, 370, 746, 348, 792, 300, 827, 259, 779},
            {445, 439, 470, 408, 494, 372, 582, 363, 632, 383, 667, 412, 617, 449, 562, 470, 502, 466},
            {374, 698, 433, 659, 534, 606, 576, 625, 654, 657, 693, 707, 537, 798},
            {1185, 631, 1204, 591, 1265, 604, 1294, 546, 1358, 621, 1364, 659, 1299, 695},
            {1108, 412, 1208, 379, 1272, 398, 1355, 473, 1332, 516, 1192, 464},
            {500, 546, 533, 508, 577, 446, 614, 486, 654, 546, 576, 590},
            {775, 536, 784, 514, 843, 480, 906, 536, 840, 573},
            {842, 621, 853, 594, 962, 532, 1088, 622, 965, 690},
            {289, 101, 429, 82, 519, 63, 593, 75, 693, 106, 527, 117, 366, 110},
            {894, 473, 925, 454, 931, 318, 975, 354, 977, 443, 1015, 472, 956, 508},
            {635, 620, 694, 577, 740, 554, 840, 619, 741, 680},
            {1447, 786, 1478, 732, 1520, 742, 1579, 766, 1460, 823},
            {109, 353, 156, 308, 127, 294, 259, 255, 315, 260, 390, 279, 479, 300, 392, 346},
            {1020, 723, 1127, 643, 1235, 726, 1127, 787},
            {782, 407, 810, 357, 901, 370, 910, 408, 946, 446},
            {791, 708, 794, 684, 819, 653, 848, 635, 891, 661, 915, 684, 917, 719, 870, 755},
            {253, 624, 266, 591, 308, 570, 331, 531, 352, 603, 371, 659, 319, 690, 253, 661},
            {369, 610, 373, 576, 382, 521, 447, 488, 461, 541, 491, 561, 494, 591, 416, 636},
            {1021, 537, 1044, 523, 1063, 479, 1078, 487, 1114, 516, 1163, 547, 1131, 599},
            {635, 789, 642, 730, 731, 696, 748, 717, 824, 781, 721, 839},
            {613, 467, 620, 440, 696, 386, 710, 410, 805, 468, 708, 524}
    };

    /**
     * Null until the first onDraw builds it from PATH_POINTS; entry i always matches row i of the
     * table.
     */
    private List<Path> paths;

    private Paint mPaint;
    /**
     * 当前选中的区域
     */
    private int selectedPos = -1;
    private PointF startPoint = new PointF();

    private boolean first = true;
    private float scale;
    private long startOnTouchTime;

    private OnAreaClickListener areaClickListener;

    public ClickImageView(Context context) {
        super(context);
        initPaint();
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xff3399ff);
        mPaint.setStrokeWidth(0.2f);
    }

    /**
     * Each pair is multiplied by scale: with a 960-wide drawable scale is 0.5, so the first point
     * (593, 69) becomes (296.5, 34.5). The first pair starts the contour, the others add straight
     * edges, and close joins the last point back to the first.
     */
    private void initPaths() {
        paths = new ArrayList<>();
        for (int[] path : PATH_POINTS) {
            Path p = new Path();

            for (int i = 0; i < path.length; i += 2) {
                if (i == 0) {
                    p.moveTo(scale * path[i], scale * path[i + 1]);
                } else {
                    p.lineTo(scale * path[i], scale * path[i + 1]);
                }
            }
            p.close();
            paths.add(p);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scale is recomputed on every draw, but the paths keep the value from the first draw; a
        // later change in drawable width does not rebuild them.
        scale = (float) getDrawable().getBounds().width() / ORIGIN_WIDTH;

        // The first frame only builds the areas, so a selection is outlined from the second frame
        // on.
        if (first) {
            LogUtils.d(TAG, "scale:" + scale);
            first = false;
            initPaths();
        } else if (selectedPos >= 0) {
            Path canvasPath = paths.get(selectedPos);

            // The stroke style with width 0.2 draws a hairline outline and leaves the image inside
            // visible.
            canvas.drawPath(canvasPath, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down with more than one pointer leaves the earlier start time and point in
                // place.
                if (event.getPointerCount() == 1) {
                    startOnTouchTime = System.currentTimeMillis();
                    startPoint.set(event.getX(), event.getY());
                    LogUtils.d(TAG, "ACTION_DOWN_DOWN_DOWN x:" + event.getX() + " y:" + event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                long timeCount = System.currentTimeMillis() - startOnTouchTime;

                if (event.getPointerCount() == 1
                        && timeCount < MAX_TAP_DURATION_MS
                        && Math.abs(event.getX() - startPoint.x) < MAX_TAP_MOVE_PX
                        && Math.abs(event.getY() - startPoint.y) < MAX_TAP_MOVE_PX) {

                    for (int i = 0; i < paths.size(); i++) {

                        Path path = paths.get(i);

                        RectF r = new RectF();
                        // Region.setPath needs a clip region; clipping to the path's own bounds
                        // keeps the whole polygon, so contains tests the polygon's interior rather
                        // than its bounding box.
                        path.computeBounds(r, true);

                        Region re = new Region();
                        re.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));

                        // Touch coordinates are truncated to ints, and because the loop returns on
                        // the first hit, overlapping areas go to the lowest index.
                        if (re.contains((int) event.getX(), (int) event.getY())) {
                            selectedPos = i;
                            if (areaClickListener != null) {
                                areaClickListener.onClick(i);
                            }
                            invalidate();
                            LogUtils.d(TAG, "ACTION_UP_UP_UP x:" + event.getX() + " y:" + event.getY());
                            return true;
                        }
                    }
                }

                // Reached when the release was not a tap or hit no area; the selection is dropped
                // and the outline erased.
                if (selectedPos >= 0) {
                    selectedPos = -1;
                    invalidate();
                }
            default:

                break;
        }


        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so ACTION_UP arrives.
        return true;
    }

    public void setAreaClickListener(OnAreaClickListener areaClickListener) {
        this.areaClickListener = areaClickListener;
    }

    public interface OnAreaClickListener {
        void onClick(int position);
    }
}
