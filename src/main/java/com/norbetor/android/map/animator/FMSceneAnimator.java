/*
 * Animates the map camera: moving, zooming, rotating, tilting and a fling-style glide, in any
 * combination. Each animate* method fills one state object and sets its bit in mCurrentState (1
 * move, 2 zoom, 4 rotate, 8 tilt, 16 fly). start() then schedules update() on the shared animator
 * timer. Each tick interpolates every active action on one shared clock and duration, applies only
 * the change since the previous tick, and redraws once. An animate* call made while running
 * cancels first, which clears every bit, so actions combine only when they are set up before
 * start().
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.TimerTask;

/**
 * 场景动画 包括地图移动、缩放、旋转
 */
public final class FMSceneAnimator extends FMAnimator {

    private OnFMAnimatorListener listener = null;

    protected MoveState md;
    protected ZoomState sd;
    protected RotateState rd;
    protected TiltState td;
    protected FlyState fd;
    /**
     * Picks the map.move overload that update() uses: map coordinates when true, screen
     * coordinates when false. animateMove resets it to false, so the most recent move set-up
     * decides.
     */
    private boolean modelCenterMove;

    FMScreenCoord fromScreen = new FMScreenCoord();
    FMScreenCoord toScreen = new FMScreenCoord();
    FMMapCoord fromMap = new FMMapCoord();
    FMMapCoord toMap = new FMMapCoord();
    FMScreenCoord flyPrevious = new FMScreenCoord();
    FMScreenCoord flyCurrent = new FMScreenCoord();
    public FMSceneAnimator(FMMap map) {
        super(map);

        modelCenterMove = false;
        // One duration for all actions, since they share a clock.
        mInterpolator = new SceneInterpolator(1);
        mDuration = 1000;
    }

    public FMSceneAnimator animateMove(FMScreenCoord from, FMScreenCoord to) {
        if (isAnimating()) {
            cancel();
        }

        modelCenterMove = false;
        md = new MoveState(1);
        md.fromX = from.x;
        md.fromY = from.y;
        md.toX = to.x;
        md.toY = to.y;

        // last starts at from, so each tick moves by the change since the previous tick, and all
        // the moves together add up to to minus from.
        md.lastX = md.fromX;
        md.lastY = md.fromY;

        mCurrentState |= 1;

        return this;
    }
    
    public FMSceneAnimator animateMoveToScreenCenter(FMScreenCoord from) {
        if (isAnimating()) {
            cancel();
        }
        modelCenterMove = false;
        return animateMove(from, new FMScreenCoord(mMap.getFMMapView().getWidth() / 2, mMap.getFMMapView().getHeight() / 2));
    }

    public FMSceneAnimator animateModelMoveToScreenCenter(FMModel from) {
        if (isAnimating()) {
            cancel();
        }
        modelCenterMove = true;
        FMMapCoord mapStart = new FMMapCoord();
        FMMapCoord mapEnd = new FMMapCoord();
        // Fills mapStart and mapEnd with map coordinates. These are carried in float
        // screen-coordinate fields and handed back to move() as map coordinates because
        // modelCenterMove is true.
        mMap.calculateModelMoveToCenterForStartAndEnd(from, mapStart, mapEnd);

        FMScreenCoord start = new FMScreenCoord();
        start.x = (float) mapStart.x;
        start.y = (float) mapStart.y;
        FMScreenCoord end = new FMScreenCoord();
        end.x = (float) mapEnd.x;
        end.y = (float) mapEnd.y;
        
        if (isAnimating()) {
            cancel();
        }

        md = new MoveState(1);
        md.fromX = start.x;
        md.fromY = start.y;
        md.toX = end.x;
        md.toY = end.y;

        md.lastX = md.fromX;
        md.lastY = md.fromY;

        mCurrentState |= 1;

        return this;
    }

    public FMSceneAnimator animateZoom(double deltaScale) {
        if (isAnimating()) {
            cancel();
        }

        sd = new ZoomState(2);
        sd.targetScale = deltaScale;
        // targetScale is a factor, not a difference. Each tick zooms by current / lastScale, so
        // the per-tick factors multiply to targetScale: for 2.0, ticks at 1.5 and then 2.0 zoom by
        // 1.5 and then by about 1.333.
        sd.lastScale = 1.0;

        mCurrentState |= 2;

        return this;
    }

    public FMSceneAnimator animateTilt(double deltaTilt) {
        if (isAnimating()) {
            cancel();
        }

        td = new TiltState(8);
        // Both angles are in radians. The start is read from the map's tilt now, so the tilt is
        // relative to where the map is at this call, not at start().
        td.deltaAngle = FMMath.degreeToRad(deltaTilt);
        td.startAngle = FMMath.degreeToRad(mMap.currentTiltAngle());
        td.lastAngle = td.startAngle;

        mCurrentState |= 8;

        return this;
    }

    public FMSceneAnimator animateRotate(double deltaDegress) {
        if (isAnimating()) {
            cancel();
        }

        rd = new RotateState(4);
        // The total rotation in radians is spread over the ticks as differences from lastAngle,
        // which starts at 0.
        rd.totalAngle = FMMath.degreeToRad(deltaDegress);
        rd.lastAngle = 0.0;

        mCurrentState |= 4;

        return this;
    }
    /**
     * Fly animation
     * @param start  start screen coordinate
     * @param end  end screen coordinate
     * @param startVX  start velocity on x
     * @param startVY  start velocity on y
     * @return this animator
     */
    public FMSceneAnimator animateFlying(FMScreenCoord start, FMScreenCoord end, double startVX, double startVY) {
    	 if (isAnimating()) {
             cancel();
         }
    	 
    	 fd = new FlyState(16);
    	 fd.fromX = start.x;
    	 fd.fromY = start.y;
    	 fd.toX = end.x;
    	 fd.toY = end.y;
    	 
    	 // The glide starts from the end point: last is set to to, and update() measures its
    	 // offsets from to. Both velocities are scaled by 0.1 here.
    	 fd.lastX = fd.toX;
    	 fd.lastY = fd.toY;
    	 fd.velocityX = startVX * 0.1f;
    	 fd.velocityY = startVY * 0.1f;
    	 
    	 mCurrentState |= 0x10;
    	 
		return this;
    }

    @Override
    protected void ready() {
    }

    @Override
    public void start() {
        // No action is required: with mCurrentState 0 the task still runs for mDuration and
        // redraws on each tick.
        if (!isAnimating()) {

            mTask = new TimerTask() {
                @Override
                public void run() {
                    update();
                }
            };
            // The first tick after the start delay sets the clock, so the delay is not part of
            // mDuration.
            mStartTime = 0L;
            mAnimating.set(true);
            long frameTime = FMMath.clamp(mMap.getRender().getFrameTime(), 24L, 30L);
            FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset, frameTime);

            if(getOnFMAnimatorListener() != null){
                getOnFMAnimatorListener().startAnimator(this);
            }
            FMLog.e("FMSceneAnimator", "Animator Start!!!");
            FMLog.e("FMSceneAnimator", "frame time: " + frameTime);
        }
    }

    @Override
    protected void update() {
        if (mMap.getViewHandle() == 0L) {
            cancel();
        } else {
            if (isAnimating()) {
                if (mStartTime == 0) {
                    mStartTime = System.currentTimeMillis();
                }

                // A tick at or past the duration applies the end values, then cancels.
                long elapsed = Math.min(System.currentTimeMillis() - mStartTime, mDuration);
                    // All of one tick's map changes are made while holding the GL view's monitor,
                    // followed by a single updateMap(), so code synchronized on that object sees
                    // them together.
                    synchronized (mMap.getFMGLView()) {
                        if ((mCurrentState & 1) != 0) {
                            md.currentX = (float) mInterpolator.interpolate(elapsed, md.fromX,
                                    md.toX - md.fromX, mDuration);
                            md.currentY = (float) mInterpolator.interpolateY(elapsed, md.fromY,
                                    md.toY - md.fromY, mDuration);

                            
                            if (modelCenterMove) {
                                fromMap.x = md.lastX;
                                fromMap.y = md.lastY;
                                toMap.x = md.currentX;
                                toMap.y = md.currentY;
                                mMap.move(fromMap, toMap);
                            } else {
                                fromScreen.x = (float) md.lastX;
                                fromScreen.y = (float) md.lastY;
                                toScreen.x = (float) md.currentX;
                                toScreen.y = (float) md.currentY;
                                mMap.move(fromScreen, toScreen);
                            }
                            md.lastX = md.currentX;
                            md.lastY = md.currentY;
                        }

                        if ((mCurrentState & 2) != 0) {
                            double current = mInterpolator.interpolate(elapsed, 1.0,
                                    sd.targetScale - 1.0, mDuration);
                            double delta = current / sd.lastScale;
                            mMap.zoom((float) delta);
                            sd.lastScale = current;
                        }

                        if ((mCurrentState & 4) != 0) {
                            double current = mInterpolator.interpolate(elapsed, 0.0, rd.totalAngle, mDuration);
                            double delta = current - rd.lastAngle;
                            mMap.rotate((float) delta);
                            rd.lastAngle = current;
                        }

                        if ((mCurrentState & 8) != 0) {
                            float tiltAngle = mMap.currentTiltAngle();
                            // Tilt is applied only while the map's tilt is within 30..90. Skipped
                            // ticks leave lastAngle unchanged, so a later applied tick includes
                            // the skipped change.
                            if (tiltAngle >= 30.0F && tiltAngle <= 90.0F) {
                                double current = mInterpolator.interpolate(elapsed, td.startAngle, td.deltaAngle, mDuration);
                                double delta = current - td.lastAngle;
                                mMap.tilt((float) delta);
                                td.lastAngle = current;
                            }
                        }
                        
                        if ((mCurrentState & 0x10) != 0) {
                        	
                        	// The interpolator is given start -velocity and change 0, and the
                        	// result is negated. The position is to plus x times elapsed seconds:
                        	// x = 50 after 200 ms gives an offset of 10, and the map moves by the
                        	// difference from the previous position.
                        	float x = (float) -this.mInterpolator.interpolate(elapsed, -fd.velocityX, 0.0, mDuration);
                        	float y = (float) -this.mInterpolator.interpolateY(elapsed, -fd.velocityY, 0.0, mDuration);
                        	fd.currentX = fd.toX + x * elapsed / 1000.0;
                            fd.currentY = fd.toY + y * elapsed / 1000.0;
                               
                    		flyPrevious.x = (float) fd.lastX;
                    		flyPrevious.y = (float) fd.lastY;
                    		flyCurrent.x = (float) fd.currentX;
                    		flyCurrent.y = (float) fd.currentY;
                        		
                    		mMap.move(flyPrevious, flyCurrent);
                    		fd.lastX = fd.currentX;
                    		fd.lastY = fd.currentY;
                        }
                        mMap.updateMap();
                    }
                if (elapsed >= mDuration) {
                    cancel();
                }
            }
        }
    }

    @Override
    public void cancel() {
        // With every action bit cleared, a later start() changes nothing on the map until animate*
        // calls set bits again. The old state objects remain but are ignored.
        mCurrentState = 0;
        mAnimating.set(false);
        if (mTask != null) {
            mTask.cancel();
            FMAnimatorTimer.getTimer().purge();
            mTask = null;
        }

        // Fires on each cancel, including those that animate* makes on a running animation and the
        // one from the timer thread when the duration ends.
        if (getOnFMAnimatorListener() != null) {
            getOnFMAnimatorListener().endAnimator(this);
        }
    }

    @Override
    public void clear() {
    }

    /**
     * 持续动画时间
     * @param millis 动画时间，暂未限定上限
     * @return 该场景动画对象，用于链式调用
     */
    public FMSceneAnimator setDurationTime(long millis) {
        // Read on each tick, so changing it while running also changes the progress of every
        // action.
        mDuration = millis;
        return this;
    }

    public FMSceneAnimator setStartDelay(long millis) {
        this.mStartOffset = millis;
        return this;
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
