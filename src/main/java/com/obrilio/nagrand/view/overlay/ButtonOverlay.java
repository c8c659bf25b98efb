/*
 * A button that can be laid over a map: it stores the geographic coordinate given to init, returns
 * it from getGeoCoordinate, and is moved by position so it sits centered on a screen point.
 */
package com.obrilio.nagrand.view.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonOverlay extends Button implements OverlayCell {

    private double[] coordinate;

    public ButtonOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonOverlay(Context context) {
        super(context);
    }

    @Override
    public void init(double[] geoCoordinate) {
        this.coordinate = geoCoordinate;
    }

    @Override
    public double[] getGeoCoordinate() {
        return this.coordinate;
    }

    @Override
    public void position(double[] position) {
        // Subtracting half the width and height centers the button on the point; for example,
        // point (100, 50) with a 40x20 button puts its top-left at (80, 40).
        setX((float) position[0] - getWidth() / 2);
        setY((float) position[1] - getHeight() / 2);
    }
}
