// Stand-in for the norbetor SDK's native scene library (JNI): map info, layers, groups and nodes of the map
// that JniView read, as handles; a group keeps its offset and alpha ({x, y, z, alpha}).
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class JniScene {

    public static FMMapInfo getFMMapInfo(long db) {
        JniView.ViewState v = JniView.state(db);
        if (v == null || v.map == null) return null;
        JSONObject m = v.map;
        FMMapInfo info = new FMMapInfo();
        JSONArray c = m.optJSONArray("center"), b = m.optJSONArray("bounds"), d = m.optJSONArray("defCenter");
        info.setX(c.optDouble(0)); info.setY(c.optDouble(1)); info.setZ(c.optDouble(2));
        info.setMinX(b.optDouble(0)); info.setMinY(b.optDouble(1));
        info.setMaxX(b.optDouble(2)); info.setMaxY(b.optDouble(3));
        info.setDefCenX(d.optDouble(0)); info.setDefCenY(d.optDouble(1)); info.setDefCenZ(d.optDouble(2));
        info.setScale((float) m.optDouble("scale", 1));
        JSONArray levels = m.optJSONArray("scaleLevels"), defGid = m.optJSONArray("defGid"), groups = m.optJSONArray("groups");
        float[] l = new float[levels == null ? 0 : levels.length()];
        for (int i = 0; i < l.length; i++) l[i] = (float) levels.optDouble(i);
        info.setScaleLevels(l);
        int[] g = new int[defGid == null ? 0 : defGid.length()];
        for (int i = 0; i < g.length; i++) g[i] = defGid.optInt(i);
        info.setDefGid(g);
        ArrayList<FMGroupInfo> list = new ArrayList<FMGroupInfo>();
        for (int i = 0; i < groups.length(); i++) list.add(new FMGroupInfo(groups.optJSONObject(i).optInt("gid")));
        info.setGroups(list);
        return info;
    }

    public static FMMapStatues getFMMapStatues(long view) {
        return JniView.state(view) == null ? null : new FMMapStatues();
    }

    /** Layout of the display groups with the focus at index focus: 50 units apart in z, others half alpha. */
    public static ArrayList<FMGroupStatues> getStatuesForGroups(long view, int[] gids, int focus) {
        ArrayList<FMGroupStatues> list = new ArrayList<FMGroupStatues>();
        for (int i = 0; i < gids.length; i++) {
            FMGroupStatues s = new FMGroupStatues();
            s.position = new FMMapCoord(0, 0, (i - focus) * 50.0);
            s.alpha = i == focus ? 1f : 0.5f;
            list.add(s);
        }
        return list;
    }

    /** Handle of a group (type 0) or of one of its map layers; 0 when the map has no such group. */
    public static long getLayer(long db, int gid, int type) {
        JniView.ViewState v = JniView.state(db);
        if (v == null || v.map == null) return 0;
        JSONArray groups = v.map.optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.optJSONObject(i).optInt("gid") == gid) return v.key(gid + ":" + type);
        }
        return 0;
    }

    /** A new node (layer or marker) under a live handle; 0 when the parent is unknown. */
    public static long createNode(long parent) {
        JniView.ViewState v = JniView.state(parent);
        return v == null ? 0 : JniView.handle(v);
    }

    public static void groupTranslate(long group, float x, float y, float z) {
        float[] g = group(group);
        if (g != null) synchronized (g) { g[0] = x; g[1] = y; g[2] = z; }
    }

    public static void alpha(long group, float alpha) {
        float[] g = group(group);
        if (g != null) synchronized (g) { g[3] = alpha; }
    }

    static float[] group(long handle) {
        JniView.ViewState v = JniView.state(handle);
        if (v == null) return null;
        synchronized (v) {
            float[] g = v.groups.get(handle);
            if (g == null) v.groups.put(handle, g = new float[] { 0, 0, 0, 1 });
            return g;
        }
    }
}
