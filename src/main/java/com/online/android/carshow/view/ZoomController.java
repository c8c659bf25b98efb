/*
 * A LinearLayoutCompat holding two clickable buttons that zoom a MapView in and out. The
 * constructor keeps the layout's background for the buttons and reads the lineWidth and reverse
 * attributes. Nothing is added until setMapView stores the map and builds both buttons, so
 * setMapView must come first, and only once layout params exist. Both buttons draw their symbol
 * with the shared mPaint, so setStrokeWidth affects both. Each click zooms the map and plays a
 * short scale pulse on the clicked button.
 */
package com.online.android.carshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.online.android.carshow.R;
import com.obrilio.nagrand.view.MapView;

public class ZoomController extends LinearLayoutCompat {
    private Context mContext = null;
    private Drawable mBackground =null;
    private ZoomOutView mZoomOutView = null;
    private ZoomInView mZoomInView = null;
    private MapView mMapView = null;
    private Paint mPaint = null;
    private float mStrokeWidth = 6;
    private boolean mReverse = false;

    public ZoomController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing background, or one with zero minimum width or height, is replaced by
        // simple_bg.
        if(getBackground()==null||getBackground().getMinimumHeight()==0||getBackground().getMinimumWidth()==0 ){
            mBackground = getResources().getDrawable(R.drawable.simple_bg);
        } else {
            mBackground = getBackground();
        }
        // The layout's own background is cleared, so the drawable appears on each button rather
        // than behind the pair.
        super.setBackgroundDrawable(null);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZoomController);
        // The stroke width defaults to 6.
        mStrokeWidth = typedArray.getFloat(R.styleable.ZoomController_lineWidth,6);
        mPaint.setStrokeWidth(mStrokeWidth);
        // When reverse is true, zoom out is placed before zoom in.
        mReverse = typedArray.getBoolean(R.styleable.ZoomController_reverse,false);
        typedArray.recycle();
    }

    private void initView() {
        switch (getOrientation()){
            case HORIZONTAL:
                setGravity(Gravity.LEFT);
                break;
            case VERTICAL:
                setGravity(Gravity.TOP);
                break;
            default:
                break;
        }
        // With SHOW_DIVIDER_MIDDLE the divider is drawn only between the two buttons, not at the
        // ends.
        setDividerDrawable(getResources().getDrawable(R.drawable.list_divider));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        initZoomInView();
        initZoomOutView();

        if (mReverse){
            addView(mZoomOutView);
            addView(mZoomInView);
        } else {
            addView(mZoomInView);
            addView(mZoomOutView);
        }
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        mPaint.setStrokeWidth(strokeWidth);
        // The buttons exist only after setMapView. Both are created together, so checking one
        // covers both.
        if (mZoomInView != null) {
            mZoomInView.invalidate();
            mZoomOutView.invalidate();
        }
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    private void initZoomInView() {
        mZoomInView = new ZoomInView(mContext);
        // Both sides take the layout's cross-axis size, its width when vertical and its height
        // when horizontal, so each button is square. getLayoutParams must already be set.
        mZoomInView.setHeight(getOrientation()==VERTICAL?getLayoutParams().width:getLayoutParams().height);
        mZoomInView.setWidth((getOrientation()==VERTICAL?getLayoutParams().width:getLayoutParams().height));
        mZoomInView.setBackgroundDrawable(mBackground);
        mZoomInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMapView is stored by setMapView before this listener is created, so it is set
                // here.
                mMapView.zoomIn();
                // Pulses the button from full size up to 110 percent.
                ScaleAnimation(1F, 1.1F,mZoomInView);
            }
        });
    }

    private void initZoomOutView() {
        mZoomOutView = new ZoomOutView(mContext);
        mZoomOutView.setHeight(getOrientation()==VERTICAL?getLayoutParams().width:getLayoutParams().height);
        mZoomOutView.setWidth((getOrientation()==VERTICAL?getLayoutParams().width:getLayoutParams().height));
        mZoomOutView.setBackgroundDrawable(mBackground);
        mZoomOutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.zoomOut();
                // Pulses the button from full size down to 90 percent.
                ScaleAnimation(1F, 0.9F, mZoomOutView);
            }
        });
    }

    public void setMapView(MapView mapView) {
        this.mMapView = mapView;
        // The map is stored before initView so the click listeners have it. Each call runs
        // initView and adds the buttons again.
        initView();
    }

    /**
     * 用于图标放大缩小的动画效果
     */
    private void ScaleAnimation(float beforeScale, float afterScale,View view) {
        // Scales both axes about the view's center. With no fill-after set, the view returns to
        // its normal size when the 300 ms end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(beforeScale,
                afterScale, beforeScale, afterScale,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                .5f);
        scaleAnimation.setDuration(300);
        view.startAnimation(scaleAnimation);
    }

    private class ZoomInView extends TextView {

        private ZoomInView(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws a plus over the middle half of the canvas. On a 100 by 100 canvas this is a
            // vertical line from (50,25) to (50,75) and a horizontal one from (25,50) to (75,50),
            // using integer division.
            canvas.drawLine(canvas.getWidth()/2,canvas.getHeight()/4,canvas.getWidth()/2,canvas.getHeight()*3/4,mPaint);
            canvas.drawLine(canvas.getWidth()/4,canvas.getHeight()/2,canvas.getWidth()*3/4,canvas.getHeight()/2,mPaint);
        }
    }

    private class ZoomOutView extends TextView {

        private ZoomOutView(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only the horizontal bar of the plus, which gives a minus sign.
            canvas.drawLine(canvas.getWidth()/4,canvas.getHeight()/2,canvas.getWidth()*3/4,canvas.getHeight()/2,mPaint);
        }
    }
}
