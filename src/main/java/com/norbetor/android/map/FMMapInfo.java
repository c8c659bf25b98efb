/*
 * Holds the layout data of a loaded map: its current and default centers, its X/Y bounds, scale,
 * scale levels, default group ids and group list. Setters are protected, so only this package or
 * subclasses fill it, while getters are public. getMapCenter and getDefaultMapCenter build a new
 * FMMapCoord on each call from the three stored parts.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

public class FMMapInfo {
    /**
     * Stays null until setGroups is called; groupSize then reports 0, but getGroups still returns
     * null.
     */
    private ArrayList<FMGroupInfo> groups = null;

    /**
     * Protected, so instances come only from this package or subclasses, which then fill the
     * fields through the setters.
     */
    protected FMMapInfo() {
    }

    public int groupSize() {
        return groups == null ? 0 : groups.size();
    }

    private double centerX;

    private double centerY;

    private double centerZ;

    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    private float scale;
    private float[] scaleLevels;
    private int[] defGid;

    private double defCenX;
    private double defCenY;
    private double defCenZ;

    /**
     * setX, setY and setZ each write one axis of the center that getMapCenter reads, so a read
     * between two of these calls mixes new and old values.
     */
    protected void setX(double x) {
        this.centerX = x;
    }

    protected void setY(double y) {
        this.centerY = y;
    }

    protected void setZ(double z) {
        this.centerZ = z;
    }

    public FMMapCoord getMapCenter() {
        return new FMMapCoord(this.centerX, this.centerY, this.centerZ);
    }

    public double getMinX() {
        return this.minX;
    }

    protected void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinY() {
        return this.minY;
    }

    protected void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxX() {
        return this.maxX;
    }

    protected void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMaxY() {
        return this.maxY;
    }

    protected void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    /**
     * Returns the stored array itself, so a caller's edits to it change this object's data too.
     */
    public int[] getDefGid() {
        return this.defGid;
    }

    protected void setDefGid(int[] defGid) {
        this.defGid = defGid;
    }

    protected void setDefCenX(double defCenX) {
        this.defCenX = defCenX;
    }

    protected void setDefCenY(double defCenY) {
        this.defCenY = defCenY;
    }

    protected void setDefCenZ(double defCenZ) {
        this.defCenZ = defCenZ;
    }

    /**
     * The default center is stored apart from the current center and is changed only through
     * setDefCenX, setDefCenY and setDefCenZ.
     */
    public FMMapCoord getDefaultMapCenter() {
        return new FMMapCoord(this.defCenX, this.defCenY, this.defCenZ);
    }

    public float getScale() {
        return this.scale;
    }

    protected void setScale(float scale) {
        this.scale = scale;
    }

    public float[] getScaleLevels() {
        return this.scaleLevels;
    }

    protected void setScaleLevels(float[] scaleLevels) {
        this.scaleLevels = scaleLevels;
    }

    public ArrayList<FMGroupInfo> getGroups() {
        return this.groups;
    }

    protected void setGroups(ArrayList<FMGroupInfo> groups) {
        this.groups = groups;
    }
}
