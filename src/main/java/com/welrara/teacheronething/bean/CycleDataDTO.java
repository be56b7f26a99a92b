/*
 * Carries five int values that are set together through the constructor and changed one at a time
 * through setters. Because it is Serializable and holds only int fields, it serializes with no
 * further setup.
 */
package com.welrara.teacheronething.bean;

import java.io.Serializable;

/**
 * The fields have no access modifier, so other classes in this package can read or write them
 * without going through the setters.
 */
public class CycleDataDTO implements Serializable{
    /**
     * 按压位置 (按压周期)
     */
    int cyclePress ;
    /**
     * 按压频率 (按压周期)
     */
    int cyclePressFrequenc ;
    /**
     * 按压深度 (按压周期)
     */
    int cyclePressDepth ;
    /**
     * 按压回弹 (按压周期)
     */
    int cyclePressReduction ;
    /**
     * 吹气 (按压周期)
     */
    int cyclePressBlowAir ;

    /**
     * All five parameters are int, so swapping two arguments compiles without error. The order is
     * position, frequency, depth, recoil, blow, the same as the getters.
     */
    public CycleDataDTO(int cyclePress, int cyclePressFrequenc, int cyclePressDepth, int cyclePressReduction, int cyclePressBlowAir) {
        this.cyclePress = cyclePress;
        this.cyclePressFrequenc = cyclePressFrequenc;
        this.cyclePressDepth = cyclePressDepth;
        this.cyclePressReduction = cyclePressReduction;
        this.cyclePressBlowAir = cyclePressBlowAir;
    }

    public int getCyclePress() {
        return cyclePress;
    }

    public void setCyclePress(int cyclePress) {
        this.cyclePress = cyclePress;
    }

    public int getCyclePressFrequenc() {
        return cyclePressFrequenc;
    }

    public void setCyclePressFrequenc(int cyclePressFrequenc) {
        this.cyclePressFrequenc = cyclePressFrequenc;
    }

    public int getCyclePressDepth() {
        return cyclePressDepth;
    }

    public void setCyclePressDepth(int cyclePressDepth) {
        this.cyclePressDepth = cyclePressDepth;
    }

    public int getCyclePressReduction() {
        return cyclePressReduction;
    }

    public void setCyclePressReduction(int cyclePressReduction) {
        this.cyclePressReduction = cyclePressReduction;
    }

    public int getCyclePressBlowAir() {
        return cyclePressBlowAir;
    }

    public void setCyclePressBlowAir(int cyclePressBlowAir) {
        this.cyclePressBlowAir = cyclePressBlowAir;
    }
}
