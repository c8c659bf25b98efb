// Stand-in for the norbetor SDK's FMGLView, the GLSurfaceView (render when dirty) of its native GL renderer:
// a plain View whose surface is created at first layout, whose queued events run at once and whose requested
// frame is drawn on the main looper.
package com.norbetor.android.map;

import android.content.Context;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class FMGLView extends View {
    private final FMGLRenderer render;
    private volatile boolean created;
    private final AtomicBoolean pending = new AtomicBoolean();
    private final Runnable frame = new Runnable() {
        public void run() {
            pending.set(false);
            render.onDrawFrame(null);
        }
    };

    public FMGLView(Context context, FMMap map) {
        super(context);
        JniView.assets = context.getAssets();
        render = new FMGLRenderer(context, map);
    }

    public FMGLRenderer getRender() {
        return render;
    }

    public void queueEvent(Runnable r) {
        r.run();
    }

    public void requestRender() {
        if (created && pending.compareAndSet(false, true)) {
            post(frame);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!created) {
            created = true;
            render.onSurfaceCreated(null, null);
        }
        render.onSurfaceChanged(null, w, h);
        requestRender();
    }
}
