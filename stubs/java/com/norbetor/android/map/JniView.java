// Stand-in for the norbetor SDK's native view library (JNI): each view keeps a plain 2D camera (focus point,
// scale in px per map unit, rotation) over the map read from the downloaded map file, a JSON text:
// {"bounds":[minX,minY,maxX,maxY],"center":[x,y,z],"defCenter":[x,y,z],"scale":s,"scaleLevels":[..],
//  "defGid":[..],"groups":[{"gid":1,"models":[[x,y,radius],..]},..]}. Nothing is drawn.
package com.norbetor.android.map;

import android.content.res.AssetManager;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.marker.FMModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class JniView {
    static AssetManager assets;
    private static final AtomicLong ids = new AtomicLong(0x1000);
    /** Every handle (view, scene, db, theme, layer, group, node, compass) maps to the state of its view. */
    static final Map<Long, ViewState> owners = new ConcurrentHashMap<Long, ViewState>();

    static final class ViewState {
        float density = 1, vw, vh;
        double fx, fy, scale = 1, rot, tilt = 60;
        int mode, bg, focus;
        int[] display, water = {};
        String theme, watermark;
        JSONObject map;
        final Map<String, Long> keys = new HashMap<String, Long>();
        final Map<Long, Integer> visible = new HashMap<Long, Integer>();
        final Map<Long, float[]> groups = new HashMap<Long, float[]>();

        double cx() { return vw * density / 2; }
        double cy() { return vh * density / 2; }

        synchronized FMScreenCoord toScreen(double x, double y) {
            double dx = x - fx, dy = y - fy, c = Math.cos(rot), s = Math.sin(rot);
            return new FMScreenCoord((float) (cx() + (dx * c - dy * s) * scale), (float) (cy() - (dx * s + dy * c) * scale), 0);
        }

        synchronized FMMapCoord toMap(double sx, double sy) {
            double rx = (sx - cx()) / scale, ry = (cy() - sy) / scale, c = Math.cos(rot), s = Math.sin(rot);
            return new FMMapCoord(fx + rx * c + ry * s, fy - rx * s + ry * c, 0);
        }

        synchronized void shift(double dx, double dy) { fx += dx; fy += dy; }

        /** Fits the map bounds into the viewport, centred. */
        synchronized void fit() {
            JSONArray b = map.optJSONArray("bounds");
            double w = b.optDouble(2) - b.optDouble(0), h = b.optDouble(3) - b.optDouble(1);
            fx = b.optDouble(0) + w / 2;
            fy = b.optDouble(1) + h / 2;
            if (vw > 0 && vh > 0 && w > 0 && h > 0) scale = Math.min(vw * density / w, vh * density / h);
        }

        synchronized long key(String k) {
            Long h = keys.get(k);
            if (h == null) keys.put(k, h = handle(this));
            return h;
        }

        int focusGroup() {
            return display != null ? display[focus] : map.optJSONArray("groups").optJSONObject(0).optInt("gid");
        }
    }

    static long handle(ViewState v) {
        long h = ids.incrementAndGet();
        owners.put(h, v);
        return h;
    }

    static ViewState state(long handle) {
        return handle == 0 ? null : owners.get(handle);
    }

    public static void setAllLoadFuc() {
    }

    public static long createView(int key) {
        return handle(new ViewState());
    }

    public static void setScalePointPixel(long h, float density) {
        ViewState v = state(h);
        if (v != null) v.density = density;
    }

    public static void setViewPort(long h, float x, float y, float w, float height) {
        ViewState v = state(h);
        if (v != null) { v.vw = w; v.vh = height; }
    }

    public static void setBackgroundColor(long h, int color) {
        ViewState v = state(h);
        if (v != null) v.bg = color;
    }

    /**
     * Draws nothing and keeps no frame state, unlike the native library, whose render call draws
     * the view's frame.
     */
    public static void render(long h) {
    }

    public static void setVisible(long handle, int visible) {
        ViewState v = state(handle);
        if (v != null) v.visible.put(handle, visible);
    }

    /** Reads the map file; returns {scene, db, theme adapter} handles, or null when it is not a map. */
    public static long[] initView2(long h, String path) {
        ViewState v = state(h);
        try {
            Scanner in = new Scanner(new File(path), "UTF-8").useDelimiter("\\A");
            JSONObject map = new JSONObject(in.hasNext() ? in.next() : "");
            in.close();
            if (v == null || map.getJSONArray("groups").length() == 0) return null;
            synchronized (v) {
                v.keys.clear();
                v.groups.clear();
                v.map = map;
                v.display = null;
                v.focus = 0;
                v.fit();
            }
            return new long[] { handle(v), handle(v), handle(v) };
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean loadTheme(long h, long themeAdapter, String path) {
        ViewState v = state(h);
        File f = new File(path);
        if (v == null || state(themeAdapter) != v || !f.isFile() || f.length() == 0) return false;
        v.theme = path;
        return true;
    }

    public static void release(long view, long scene, long db, long theme) {
        ViewState v = state(view);
        if (v == null) return;
        for (Iterator<ViewState> i = owners.values().iterator(); i.hasNext();)
            if (i.next() == v) i.remove();
    }

    public static void setMultiDisplay(long h, int[] ids, int focus) {
        ViewState v = state(h);
        if (v != null) { v.display = ids; v.focus = focus; }
    }

    public static void setMultiDisplayWithAlpha(long h, int[] ids, float[] alphas, int focus) {
        setMultiDisplay(h, ids, focus);
        for (int i = 0; alphas != null && i < ids.length && i < alphas.length; i++) {
            JniScene.alpha(JniScene.getLayer(h, ids[i], 0), alphas[i]);
        }
    }

    /** Moves the map so that the content under start comes under end (screen pixels). */
    public static void translate(long h, FMScreenCoord start, FMScreenCoord end) {
        ViewState v = state(h);
        if (v == null) return;
        FMMapCoord a = v.toMap(start.x, start.y), b = v.toMap(end.x, end.y);
        v.shift(a.x - b.x, a.y - b.y);
    }

    /** Moves the map so that map point start comes where map point end is now shown. */
    public static void modelMove(long h, FMMapCoord start, FMMapCoord end) {
        ViewState v = state(h);
        if (v != null) v.shift(start.x - end.x, start.y - end.y);
    }

    /** start: the map point shown at center (dp); end: the map point at the screen centre. */
    public static void setmodelMoveParam(long h, FMScreenCoord center, long model, FMMapCoord start, FMMapCoord end) {
        ViewState v = state(h);
        if (v == null) return;
        FMMapCoord a = v.toMap(center.x * v.density, center.y * v.density), b = v.toMap(v.cx(), v.cy());
        start.x = a.x; start.y = a.y;
        end.x = b.x; end.y = b.y;
    }

    public static void rotate(long h, float rad) {
        ViewState v = state(h);
        if (v != null) synchronized (v) { v.rot += rad; }
    }

    public static void setRotate(long h, float rad) {
        ViewState v = state(h);
        if (v != null) synchronized (v) { v.rot = rad; }
    }

    public static void zoom(long h, float ratio) {
        ViewState v = state(h);
        if (v != null) synchronized (v) { v.scale *= ratio; }
    }

    /** Tilt in degrees, held between 30 (flattest) and 90 (top-down). */
    public static void incline(long h, float rad) {
        ViewState v = state(h);
        if (v != null) synchronized (v) { v.tilt = Math.max(30, Math.min(90, v.tilt + Math.toDegrees(rad))); }
    }

    public static void setIncline(long h, float rad) {
        ViewState v = state(h);
        if (v != null) synchronized (v) { v.tilt = Math.max(30, Math.min(90, Math.toDegrees(rad))); }
    }

    public static float getTilt(long h) {
        ViewState v = state(h);
        return v == null ? 0 : (float) v.tilt;
    }

    public static void setProjection(long h, int mode, float tilt) {
        ViewState v = state(h);
        if (v != null) v.mode = mode;
    }

    public static FMPickMapCoordResult pickMapCoor(long h, float x, float y) {
        ViewState v = state(h);
        if (v == null || v.map == null) return null;
        FMPickMapCoordResult r = new FMPickMapCoordResult();
        r.groupId = v.focusGroup();
        r.mapCoord = v.toMap(x, y);
        return r;
    }

    /** The model of the focused group under the point, or null. */
    public static Object pick(long h, long db, float x, float y) {
        ViewState v = state(h);
        if (v == null || v.map == null || state(db) != v) return null;
        int gid = v.focusGroup();
        FMMapCoord p = v.toMap(x, y);
        JSONArray groups = v.map.optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray models = groups.optJSONObject(i).optJSONArray("models");
            for (int m = 0; groups.optJSONObject(i).optInt("gid") == gid && models != null && m < models.length(); m++) {
                JSONArray o = models.optJSONArray(m);
                if (Math.hypot(p.x - o.optDouble(0), p.y - o.optDouble(1)) <= o.optDouble(2)) {
                    FMModel model = new FMModel(new FMMapCoord(o.optDouble(0), o.optDouble(1), 0));
                    model.bind(v.key(gid + ":m" + m), JniScene.getLayer(db, gid, 16), gid);
                    return model;
                }
            }
        }
        return null;
    }

    public static FMCompass addCompass(long h, String board, String thumb) {
        ViewState v = state(h);
        return new FMCompass(v != null && size(board).length > 0 && size(thumb).length > 0 ? handle(v) : 0);
    }

    public static void addWaterMarker(long h, String path) {
        ViewState v = state(h);
        if (v != null) { v.watermark = path; v.water = size(path); }
    }

    public static int[] getWaterMartSize(long h) {
        ViewState v = state(h);
        return v == null ? new int[0] : v.water;
    }

    /**
     * Empty here, so the watermark never moves, unlike the native library, which places it at the
     * given point.
     */
    public static void setWaterMartPosition(long h, float x, float y) {
    }

    /** Width and height of a PNG asset, from its IHDR chunk; empty when it can't be read. */
    static int[] size(String asset) {
        try {
            InputStream in = assets.open(asset);
            DataInputStream d = new DataInputStream(in);
            d.skipBytes(16);
            int[] wh = { d.readInt(), d.readInt() };
            in.close();
            return wh;
        } catch (Exception e) {
            return new int[0];
        }
    }

    public static FMMapExtent getMapExtent(long h) {
        ViewState v = state(h);
        if (v == null) return null;
        FMMapExtent e = new FMMapExtent();
        e.minX = e.minY = Double.MAX_VALUE;
        e.maxX = e.maxY = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            FMMapCoord c = v.toMap(i % 2 * v.cx() * 2, i / 2 * v.cy() * 2);
            e.minX = Math.min(e.minX, c.x); e.maxX = Math.max(e.maxX, c.x);
            e.minY = Math.min(e.minY, c.y); e.maxY = Math.max(e.maxY, c.y);
        }
        return e;
    }

    public static void fullScreen(long h) {
        ViewState v = state(h);
        if (v != null && v.map != null) v.fit();
    }

    public static FMMapCoord toFMMapCoord(long h, int groupId, FMScreenCoord src) {
        ViewState v = state(h);
        return v == null ? null : v.toMap(src.x, src.y);
    }

    public static FMScreenCoord toFMScreenCoord(long h, int groupId, int zType, FMMapCoord src) {
        ViewState v = state(h);
        return v == null ? null : v.toScreen(src.x, src.y);
    }
}
