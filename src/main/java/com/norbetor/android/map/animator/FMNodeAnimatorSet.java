package com.norbetor.android.map.animator;

import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * 动画组及其节点根据用户规定的动画播放顺序播放动画
 *
 */
class FMNodeAnimatorSet extends FMAnimator {
    private Map<FMNodeAnimator, AnimatorNode> nodeMap = new HashMap<FMNodeAnimator, AnimatorNode>();
    private ArrayList<AnimatorNode> nodes = new ArrayList<AnimatorNode>();
    private AnimatorNode currentNode;
    private FMImageMarker target;
    private long totalDuration;
    private long startTime;
    private long startOffset;
    private long nodeStartTime;

    private int nodeCount;
    private int nodeIndex;

    /**
     * Spins on the calling thread until the target marker has a nonzero native handle; start()
     * calls it before anything is scheduled.
     */
    @Override
    protected void ready() {
        while (true) {
            if (target.getHandle() != 0) {
                break;
            }
        }
    }

    @Override
    public void start() {
        if (target == null) {
            throw new NullPointerException("the target can't be null! ");
        }
        if (!isAnimating()) {

            // An empty set returns without scheduling anything, so mAnimating stays false.
            if (nodes.isEmpty()) {
                return;
            }

            ready();
            // Zero means "not started". The first timer tick sets both clocks, so the start delay
            // is not counted as elapsed time.
            startTime = 0L;
            nodeStartTime = 0L;
            nodeCount = nodes.size();
            FMAnimatorTimer timer = FMAnimatorTimer.getTimer();
            // The tick period is the render frame time held to 20–30 ms; a frame time of 16 gives
            // 20.
            long frameTime = FMMath.clamp(mMap.getRender().getFrameTime(), 20L, 30L);
            mTask = new TimerTask() {
                @Override
                public void run() {
                    update();
                }
            };

            totalDuration = 0L;
            for (AnimatorNode node : nodes) {
                totalDuration += node.totalDuration;
            }

            mAnimating.set(true);

            nodeIndex = 0;
            currentNode = nodes.get(nodeIndex);

            // A nonzero startOffset is kept. Otherwise the first node's own delay is used for the
            // whole set.
            if (startOffset == 0) {
                startOffset = currentNode.animator.mStartOffset;
            }
            timer.scheduleAtFixedRate(mTask, startOffset, frameTime);
        }

    }

    /**
     * Moves to the next top-level node and cancels the set after the last one. The new node's
     * clock starts where the node before it ended, not at this later tick, and update() runs at
     * once so the new node gets this tick.
     */
    private void nextNode() {
        nodeIndex++;
        if (nodeIndex > nodeCount - 1) {
            cancel();
        } else {
            nodeStartTime += currentNode.totalDuration;
            currentNode = nodes.get(nodeIndex);
            update();
        }
    }

    @Override
    protected void update() {
        if (mMap.getViewHandle() == 0L) {
            cancel();
        } else {
            if (isAnimating()) {
                long current = System.currentTimeMillis();
                if (startTime == 0L) {
                    startTime = current;
                }
                if (nodeStartTime == 0L) {
                    nodeStartTime = current;
                }
                long elapsed = current - startTime;
                long nodeElapsed = current - nodeStartTime;
                // A node lasts as long as its longest member. Its children run in parallel with
                // the node's own animator on the same node clock. They get this tick before the
                // limits are checked, so a node that ends on it still reaches its end values.
                updateAnimator(nodeElapsed, currentNode.animator);
                if (currentNode.hasChildren()) {
                    for (AnimatorNode childNode : currentNode.children) {
                        updateAnimator(nodeElapsed, childNode.animator);
                    }
                }
                // The set-wide limit is checked before the node limit, so reaching totalDuration
                // ends everything.
                if (elapsed >= totalDuration) {
                    cancel();
                } else if (nodeElapsed >= currentNode.totalDuration) {
                    nextNode();
                }
            }
        }
    }

    /**
     * Applies only the change since the last frame: with currentValue 0 and frames at 3 then 5,
     * the height is raised by 3 and then by 2. Past its own duration an animator gets its
     * endValue once. Animators whose endValue is 0, or that have reached it, are left untouched.
     */
    private void updateAnimator(long elapsed, FMNodeAnimator animator) {
        if (animator.currentValue != animator.endValue) {
            if (animator.endValue != 0) {
                float current = (float) animator.mInterpolator.interpolate(elapsed, animator.startValue,
                        animator.endValue - animator.startValue, animator.mDuration);

                if (mMap.getViewHandle() != 0L) {
                    target.updateHeight(current - animator.currentValue);
                }
                animator.currentValue = current;
            }
        }
    }

    @Override
    public void cancel() {
        mAnimating.set(false);
        if (mTask != null) {
            mTask.cancel();
            FMAnimatorTimer.getTimer().purge();
            mTask = null;
        }
    }

    @Override
    public void clear() {
        nodeMap.clear();
        for (AnimatorNode node : nodes) {
            if (node.hasChildren()) {
                node.children.clear();
            }
        }
        nodes.clear();
    }

    protected FMNodeAnimatorSet() {
        super(null);
    }

    /**
     * 动画组的构造者，动画节点的添加。
     */
    public class Builder {
        AnimatorNode lastNode;
        FMNodeAnimatorSet owner = FMNodeAnimatorSet.this;

        public Builder together(FMNodeAnimator anim) {
            // This is ignored with a log line while running. It needs an earlier next(), because
            // the animator becomes a child of the node next() created last and plays alongside it.
            // An animator already in the set is rejected.
            if (!owner.mAnimating.get()) {
                if (owner.nodeMap.containsKey(anim)) {
                    throw new IllegalArgumentException("can't set a animator object twice! ");
                }
                AnimatorNode node = owner.new AnimatorNode(anim);
                owner.nodeMap.put(anim, node);
                lastNode.addChild(node);
            } else {
                FMLog.i("FMSceneAnimatorGroup.Builder.together(anim)", "invalid operation because the animation is running!");
            }

            return this;
        }

        /**
         * Appends a top-level node. Nodes play one after another in the order added, and later
         * together() calls attach to this node.
         */
        public Builder next(FMNodeAnimator anim) {
            if (!owner.mAnimating.get()) {
                if (owner.nodeMap.containsKey(anim)) {
                    throw new IllegalArgumentException("can't set a animator object twice! ");
                }

                AnimatorNode node = owner.new AnimatorNode(anim);

                owner.nodeMap.put(anim, node);
                owner.nodes.add(node);
                lastNode = node;
            } else {
                FMLog.i("FMSceneAnimatorGroup.Builder.next(anim)", "invalid operation because the animation is running!");
            }
            return this;
        }
    }

    class AnimatorNode {
        ArrayList<AnimatorNode> children;
        FMNodeAnimator animator;
        long totalDuration;

        public AnimatorNode(FMNodeAnimator nodeAnimator) {
            animator = nodeAnimator;
            totalDuration = nodeAnimator.mDuration;
        }

        /**
         * totalDuration becomes the largest of the node's duration and its children's durations:
         * 500 with a child of 800 gives 800.
         */
        public void addChild(AnimatorNode child) {
            if (children == null) {
                children = new ArrayList<AnimatorNode>();
            }

            children.add(child);

            if (totalDuration < child.animator.mDuration) {
                totalDuration = child.animator.mDuration;
            }
        }

        public boolean hasChildren() {
            return children != null && !children.isEmpty();
        }
    }
}
