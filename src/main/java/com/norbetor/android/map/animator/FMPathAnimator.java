/*
 * Moves an image marker along the smoothed points of a line marker, one segment at a time, on the
 * shared animator timer. start() reads points and headings from the line, sets up the first
 * segment and schedules update(). Each tick interpolates position and heading within the current
 * segment and steps to the next segment when its time is up. At either end of the path it
 * restarts, reverses or cancels according to the repeat mode and count. Target and path must both
 * be set before start(), and setPath, setTarget and clear stop a running animation first.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * 路径动画<br>
 *
 */
public class FMPathAnimator extends FMAnimator {

    /**
     * The line's smoothed coordinates and angles are read again on every start(), so changes to
     * the line apply only from the next start.
     */
    FMLineMarker path;

    private OnFMAnimatorListener listener = null;
    /**
     * Wall-clock time at which the current segment began. 0 means unset, and the next update()
     * sets it to now, so the start delay is not counted in the segment's time.
     */
    long lastUpdateTime;

    FMMapCoord startCoord;
    FMMapCoord endCoord;
    FMMapCoord lastPosition;
    FMMapCoord currentCoord = new FMMapCoord();

    float startAngle;
    float endAngle;

    double deltaX;
    double deltaY;
    float deltaAngle;

    /**
     * The current segment runs from coords[segmentIndex] to coords[segmentIndex + direction], with
     * direction +1 forward or -1 backward. lastIndex is the final point index, and a segmentIndex
     * above it or below 0 marks that a pass has ended.
     */
    int segmentIndex;
    int direction = 1;
    int lastIndex;

    /**
     * Converts segment length into milliseconds as length / 1000 * timePerMeter, clamped to
     * 10..360000. With 60, a segment of length 5000 takes 300 ms, and one of length 100 gives 6
     * ms, which is raised to 10.
     */
    long timePerMeter = 60;

    // 动画目标
    FMImageMarker targetMarker;
    ArrayList<FMMapCoord> coords = new ArrayList<FMMapCoord>();
    float[] angles = {};

    public FMPathAnimator(FMMap map) {
        super(map);
        mInterpolator = new PathInterpolator(2);
        mDuration = 1000L;
    }

    public FMPathAnimator setTimePerMeter(long time) {
        timePerMeter = time;
        return this;
    }

    public FMPathAnimator setPath(FMLineMarker path) {
        coords.clear();
        angles = new float[]{};
        if (mAnimating.get()) {
            cancel();
        }
        this.path = path;
        return this;
    }

    public FMLineMarker getPath() {
        return this.path;
    }


    /**
     * A positive count plays that many extra passes and is decremented at each pass end. -1
     * repeats without end, and any other value stops after the first pass. This class never
     * restores the count, so it is 0 after a finished run.
     */
    public FMPathAnimator setRepeatCount(int count) {
        this.mRepeatCount = count;
        return this;
    }

    /**
     * 设置重复模式
     * <br>1 每次都从线条起点向终点方向播放
     * <br>其他值 到达终点后反向播放
     *
     * @param mode 模式，不能小于-1
     */
    public FMPathAnimator setRepeatMode(int mode) {
        // update() only tells 1 (restart from the first point) apart from every other value
        // (reverse at each end).
        if (mode < -1) {
            throw new IllegalArgumentException("mode is error!");
        }
        mRepeatMode = mode;
        return this;
    }

    public FMPathAnimator setStartDelay(long delayTime) {
        mStartOffset = delayTime;
        return this;
    }

    @Override
    protected void ready() {
        // Spins without sleeping until both handles are nonzero, so start() blocks its caller
        // until then.
        while (true) {
            if (targetMarker.getHandle() != 0L) {
                break;
            }
        }
        while (true) {
            if (path.getHandle() != 0L) {
                break;
            }
        }
    }

    @Override
    public void start() {
        if (targetMarker == null || path == null) {
            throw new NullPointerException("the target or line marker can't be null! ");
        }
        if (!mAnimating.get()) {
            ready();
            lastUpdateTime = 0L;
            this.segmentIndex = 0;
            angles = path.getSmoothAngleWithCoords();
            coords = path.getSmoothCoords();
            FMLog.w("FMPathAnimator", "mCoords size: " + coords.size() + "---mAngles size: " + angles.length);

            // With fewer than two points, or fewer headings than points, there is no segment to
            // run. start() then returns without scheduling or calling the listener, and
            // isAnimating() stays false.
            if (coords.size() < 2 || angles.length < coords.size()) {
                return;
            }
            lastIndex = coords.size() - 1;
            startCoord = coords.get(segmentIndex);
            endCoord = coords.get(segmentIndex + 1);
            startAngle = angles[segmentIndex];
            endAngle = angles[segmentIndex + 1];
            deltaX = endCoord.x - startCoord.x;
            deltaY = endCoord.y - startCoord.y;
            deltaAngle = endAngle - startAngle;
            deltaAngle = normalizeAngle(deltaAngle);
            double distance = FMMapCoord.length(startCoord, endCoord) / 1000;
            lastPosition = startCoord.clone();
            mDuration = (long) (distance * timePerMeter);

            mDuration = FMMath.clamp(mDuration, 10L, 360000L);

            mTask = new TimerTask() {
                @Override
                public void run() {
                    update();
                }
            };

            mAnimating.set(true);
            // Ticks come every 24 to 30 ms whatever the renderer reports, and the first waits
            // mStartOffset ms.
            long frameTime = FMMath.clamp(mMap.getRender().getFrameTime(), 24L, 30L);
            FMAnimatorTimer timer = FMAnimatorTimer.getTimer();
            timer.scheduleAtFixedRate(mTask, mStartOffset, frameTime);

            if (getOnFMAnimatorListener() != null) {
                getOnFMAnimatorListener().startAnimator(this);
            }
            FMLog.e("FMPathAnimator", "Animator Start!!!");
        }
    }

    @Override
    protected void update() {
        if (isAnimating()) {

            if (lastUpdateTime == 0L) {
                lastUpdateTime = System.currentTimeMillis();
            }

            long elapsed = System.currentTimeMillis() - lastUpdateTime;
            // Forward pass finished. With count 2 in mode 1, the first two pass ends decrement to
            // 1 and then 0 and restart, and the third pass end cancels, giving three passes.
            if (segmentIndex > lastIndex) {
                if (mRepeatMode == 1) {
                    direction = 1;
                    if (mRepeatCount > 0) {
                        mRepeatCount -= 1;
                        restartPath();
                    } else {
                        if (mRepeatCount == -1) {
                            restartPath();
                        } else {
                            cancel();
                        }
                    }
                } else {
                    // Reverse: the next segment runs from the last point toward the one before it,
                    // and headings are turned by 180 degrees while direction is -1.
                    direction = -1;
                    if (mRepeatCount > 0) {
                        mRepeatCount -= 1;
                        segmentIndex = lastIndex;
                        startSegment();
                    } else {
                        if (mRepeatCount == -1) {
                            segmentIndex = lastIndex ;
                            startSegment();
                        } else {
                            cancel();
                        }
                    }
                }
            } else if (segmentIndex < 0) {

                // Backward pass finished. Both modes go forward again from point 0; they differ
                // only in which helper sets up the segment.
                if (mRepeatMode == 1) {
                    direction = 1;
                    if (mRepeatCount > 0) {
                        mRepeatCount -= 1;
                        restartPath();
                    } else {
                        if (mRepeatCount == -1) {
                            restartPath();
                        } else {
                            cancel();
                        }
                    }
                } else {
                    direction = 1;
                    if (mRepeatCount > 0) {
                        mRepeatCount -= 1;
                        segmentIndex = 0;
                        startSegment();
                    } else {
                        if (mRepeatCount == -1) {
                            segmentIndex = 0;
                            startSegment();
                        } else {
                            cancel();
                        }
                    }
                }

            } else {
                // Advancing onto the final point puts the marker on it and moves segmentIndex
                // past the end, so the pass-end branch above runs on the next tick.
                if (elapsed > mDuration) {
                    // With three points (lastIndex 2) going forward, index 1 sets up segment 1→2.
                    // Index 2 then meets the end test, is bumped to 3, and the marker is placed on
                    // point 2. Going backward, index 0 is bumped to -1 after the marker is placed
                    // on point 0.
                    segmentIndex += direction;
                    if ((segmentIndex >= lastIndex && direction > 0) ||
                            (segmentIndex <= 0 && direction < 0)) {
                        segmentIndex += direction;
                        lastPosition = endCoord.clone();
                        if (mMap.getViewHandle() != 0L) {
                            targetMarker.updatePositionByLineLayer(endCoord, direction == -1 ? endAngle + 180 : endAngle);
                            mMap.updateMap();
                        }
                    } else {

                        // The new segment starts from the point just reached. Unlike startSegment
                        // and restartPath, this branch does not reset lastPosition.
                        startCoord = coords.get(segmentIndex);
                        endCoord = coords.get(segmentIndex + direction);
                        startAngle = angles[segmentIndex];
                        endAngle = angles[segmentIndex + direction];
                        double distance = FMMapCoord.length(startCoord, endCoord) / 1000;
                        deltaX = endCoord.x - startCoord.x;
                        deltaY = endCoord.y - startCoord.y;
                        deltaAngle = endAngle - startAngle;
                        deltaAngle = normalizeAngle(deltaAngle);
                        mDuration = (long) (distance * timePerMeter);
                        mDuration = FMMath.clamp(mDuration, 10L, 360000L);
                        // Restarting the segment clock drops any time past the old segment's end
                        // instead of carrying it into the new one.
                        lastUpdateTime = System.currentTimeMillis();
                    }

                } else {
                    // A tick that changes segment moves nothing, so the marker reaches an inner
                    // point only when the next segment begins from it.
                    currentCoord.x = mInterpolator.interpolate(elapsed, startCoord.x, deltaX, mDuration);
                    currentCoord.y = mInterpolator.interpolateY(elapsed, startCoord.y, deltaY, mDuration);
                    // The heading uses the already wrapped deltaAngle and is turned by 180 degrees
                    // when running backward.
                    float current = (float) mInterpolator.interpolate(elapsed, startAngle, deltaAngle, mDuration);

                    if (mMap.getViewHandle() != 0L) {
                        float currentAngle = direction == -1 ? current + 180 : current;
                        targetMarker.updatePositionByLineLayer(currentCoord, currentAngle);
                    }
                    lastPosition = currentCoord.clone();

                    if (mMap.getViewHandle() == 0L) {
                        cancel();
                    } else {
                        mMap.updateMap();
                    }
                }
            }
        }
    }


    @Override
    public void cancel() {
        mAnimating.set(false);
        // Resets the indices and direction so the next start() begins forward at the first point.
        // The end listener fires on every cancel, including those made by setPath, setTarget and
        // clear.
        lastUpdateTime = 0L;
        lastIndex = 0;
        segmentIndex = 0;
        direction = 1;
        // cancel() may run on the timer thread from inside update(). Stopping the task ends
        // further ticks, and purge drops it from the shared timer's queue.
        if (mTask != null) {
            mTask.cancel();
            FMAnimatorTimer.getTimer().purge();
            mTask = null;
        }

        if (getOnFMAnimatorListener() != null) {
            getOnFMAnimatorListener().endAnimator(this);
        }
    }

    @Override
    public void clear() {
        // Stops first so no tick reads the emptied lists. Afterwards start() throws until a target
        // and a path are set again.
        if (mAnimating.get()) {
            cancel();
        }
        angles = new float[]{};
        coords.clear();
        targetMarker = null;
        path = null;
    }

    /**
     * 设置动画目标
     *
     * @param target 目标
     * @return 返回此动画本身
     */
    public FMPathAnimator setTarget(FMImageMarker target) {
        if (mAnimating.get()) {
            cancel();
        }
        this.targetMarker = target;
        return this;
    }

    public FMImageMarker getTarget() {
        return this.targetMarker;
    }

    /**
     * Builds the segment from coords[segmentIndex] toward coords[segmentIndex + direction], so
     * callers set both first. It is used at the turnarounds: lastIndex with direction -1, or 0
     * with direction 1.
     */
    private void startSegment() {
        startCoord = coords.get(segmentIndex);
        endCoord = coords.get(segmentIndex + direction);

        startAngle = angles[segmentIndex];
        endAngle = angles[segmentIndex + direction];
        deltaX = endCoord.x - startCoord.x;
        deltaY = endCoord.y - startCoord.y;
        deltaAngle = endAngle - startAngle;
        deltaAngle = normalizeAngle(deltaAngle);
        double distance = FMMapCoord.length(startCoord, endCoord) / 1000;
        lastPosition = startCoord.clone();
        mDuration = (long) (distance * timePerMeter);
        mDuration = FMMath.clamp(mDuration, 10L, 360000L);
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Always builds segment 0→1 whatever the direction, so callers set direction to 1 before
     * calling it.
     */
    private void restartPath() {
        segmentIndex = 0;
        startCoord = coords.get(segmentIndex);
        endCoord = coords.get(segmentIndex + 1);

        startAngle = angles[segmentIndex];
        endAngle = angles[segmentIndex + 1];
        deltaX = endCoord.x - startCoord.x;
        deltaY = endCoord.y - startCoord.y;
        deltaAngle = endAngle - startAngle;
        deltaAngle = normalizeAngle(deltaAngle);
        double distance = FMMapCoord.length(startCoord, endCoord) / 1000;
        lastPosition = startCoord.clone();
        mDuration = (long) (distance * timePerMeter);
        mDuration = FMMath.clamp(mDuration, 10L, 360000L);
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Wraps a heading change into -180..180 with a single 360 correction, so the marker turns the
     * short way. From 170 to -170, the raw change of -340 becomes 20.
     */
    private float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        }
        if (angle < -180) {
            angle += 360;
        }
        return angle;
    }

    public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
        this.listener = listener;
    }

    public OnFMAnimatorListener getOnFMAnimatorListener() {
        return this.listener;
    }

    public void cancelListener() {
        this.listener = null;
    }
}
