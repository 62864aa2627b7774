/*
 * Holds a road result's address, distance, angle and position. The coordinate constructor divides
 * the integers by one million, so an x of 121500000 becomes 121.5, and getDist formats dist.
 */
package com.tortafen.jni;

import com.tortafen.model.KwPosition;

import com.tortafen.utility.FormalString;

public class VRRoadInfoN5 extends VRRoadInfo {
    public String addr;
    public String region;
    public int dist;
    public int angle;
    public KwPosition kwPosition;

    public VRRoadInfoN5(String addr, int x, int y){
        this.addr = addr;
        this.dist = 0;
        this.angle = 0;
        this.kwPosition = new KwPosition((float)x/1000000, (float)y/1000000);
    }

    public String getDist(){
        return FormalString.convertEngineDistanceToKwDistance(dist);
    }

    public VRRoadInfoN5() {}
}
