/*
 * Holds one beacon's identity, map position and floor together with a bounded sliding window of
 * RSSI readings. Readings are kept as strings, and the text "null" marks a missing reading. The
 * window gives a reading count, an average and a distance estimate. A static parser builds beacons
 * from the protobuf beacon map.
 */
package com.obrilio.nagrand.position.ble;

import com.obrilio.nagrand.position.ble.model.BeaconsOfMapProtobuf;

import java.util.ArrayList;

public class MyBeacon {
    String UUID;
    int major;
    int minor;
    Point3D position;
    int effectNumber = 0;
    long floor;
    /**
     * Reference RSSI that the average is divided by in getDistance().
     */
    int MeasuredPower = -59;
    /**
     * Readings are parsed as integers when read; entries equal to "null" are skipped by every
     * calculation.
     */
    ArrayList<String> RSSI_chain = new ArrayList<>();
    double last_distance = 20;

    /**
     * Capacity of the RSSI window.
     */
    int QueueNO = 10;


    public MyBeacon(String uUID, int major, int minor, long floor, Point3D p) {
        this.UUID = uUID;
        this.major = major;
        this.minor = minor;
        this.position = p;
        this.floor = floor;
    }

    public void setQueueNO(int queueNO) {
        QueueNO = queueNO;
    }


    public int getMeasuredPower() {
        return MeasuredPower;
    }

    public void setMeasuredPower(int measuredPower) {
        MeasuredPower = measuredPower;
    }

    public String getUUID() {
        return UUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public Point3D getPosition() {
        return position;
    }

    public long getFloor() {
        return this.floor;
    }

    /**
     * Once the window is full, entries shift left so the oldest drops out. With QueueNO 3, [a,b,c]
     * plus d gives [b,c,d].
     */
    public void add_RSSI(String rssi) {
        if (RSSI_chain.size() < QueueNO) {
            RSSI_chain.add(rssi);
        } else {
            //简单数组移动
            for (int i = 0; i < QueueNO - 1; i++)
                RSSI_chain.set(i, RSSI_chain.get(i + 1));
            RSSI_chain.set(QueueNO - 1, rssi);
        }
    }

    public ArrayList<String> getRSSI_chain() {
        return RSSI_chain;
    }

    public void clear_RSSI() {
        RSSI_chain.clear();
    }

    public int getEffectiveNo() {
        int effectNo = 0;
        for (int i = 0; i < RSSI_chain.size(); i++) {
            if (!RSSI_chain.get(i).equals("null"))
                effectNo++;
        }
        return effectNo;
    }

    /**
     * Returns null, not an empty list, for a null map or one with no groups. Each beacon takes its
     * group's floor id and gets z = 0.
     */
    public static ArrayList<MyBeacon> parseBluTollthVo(BeaconsOfMapProtobuf.BeaconsOfMap blueToothVo){
        ArrayList<MyBeacon> configDatas = null ;
        if(blueToothVo ==null  || blueToothVo.getGroupsCount() ==0)
            return configDatas;
        configDatas = new ArrayList<>();
        for(BeaconsOfMapProtobuf.BeaconsOfMap.BeaconsOfFloor beaconsOfFloor : blueToothVo.getGroupsList())
            for(BeaconsOfMapProtobuf.BeaconsOfMap.BeaconsOfFloor.Beacon beacon:beaconsOfFloor.getBeaconsList())
                configDatas.add(new MyBeacon(beacon.getUuid(),beacon.getMajor(),beacon.getMinor(),beaconsOfFloor.getFloorId(),new Point3D(beacon.getGeom().getX(), beacon.getGeom().getY(), 0.0)));
        return configDatas;
    }

    /**
     * Averages only the non-"null" readings and returns 0 when there are none;
     * ["-60","null","-70"] gives -65.
     */
    public double getAveRSSI() {
        int size = RSSI_chain.size();
        double ave_rssi = 0;
        int effectNo = 0;

        for (int i = 0; i < size; i++) {
            if (!RSSI_chain.get(i).equals("null")) {
                int tmp = Integer.parseInt(RSSI_chain.get(i));
                ave_rssi += tmp;
                effectNo++;
            }
        }
        if (effectNo != 0)
            ave_rssi /= effectNo;
        else
            ave_rssi = 0;
        return ave_rssi;
    }

    //根据平均RSSI估算距离
    public double getDistance() {
        int size = RSSI_chain.size();
        double ave_rssi = 0;
        int tmp;
        double effectNo = 0;

        for (int i = 0; i < size; i++) {
            if (!RSSI_chain.get(i).equals("null")) {
                tmp = Integer.parseInt(RSSI_chain.get(i));
                ave_rssi += tmp;
                effectNo++;
            }
        }
        double Correction = 0.96;
        // A chain without readings gives distance 0.
        if (effectNo == 0) {


            return 0;
        } else {
            ave_rssi /= effectNo;
            double ratio = ave_rssi * 1.0 / MeasuredPower;
            double distance = 0;//返回值

            // Adds (|avg|³ mod 10)/150, so the factor ranges from 0.96 up to just under 1.027.
            Correction += (Math.pow(Math.abs(ave_rssi), 3) % 10) / 150;

            // A ratio above 1 means the average is weaker than MeasuredPower, for example -70
            // against -59, and that case takes the second formula.
            if (ratio <= 1.0) {

                distance = Math.pow(ratio, 9.98) * Correction;
            } else {

                distance = 0.103 + 0.89978 * Math.pow(ave_rssi / MeasuredPower, 9) * Correction;
            }

            return distance;
        }

    }
}
