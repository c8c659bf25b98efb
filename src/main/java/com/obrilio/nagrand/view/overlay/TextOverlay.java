/*
 * A text label for the map overlay: init stores its geographic coordinate and turns the text blue,
 * and position centers the label on the screen point it is given.
 */
package com.obrilio.nagrand.view.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextOverlay extends TextView implements OverlayCell {

    private double[] geoCoordinate;

    public TextOverlay(Context context) {
        super(context);
    }

    public TextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(double[] geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
        this.setTextColor(Color.BLUE);
    }

    @Override
    public double[] getGeoCoordinate() {
        return this.geoCoordinate;
    }

    @Override
    public void position(double[] position) {
        // Half the width and height are subtracted to center the label, so point (200, 100) with a
        // 60x20 label gives a top-left of (170, 90).
        setX((float)position[0] - this.getWidth()/2);
        setY((float)position[1] - this.getHeight()/2);
    }
}
