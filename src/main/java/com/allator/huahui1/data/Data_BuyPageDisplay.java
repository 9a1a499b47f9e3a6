/*
 * Holds mutable state for one bet row: a bet number string, its position, three float values, two
 * double amounts, five Boolean flags and two int arrays. Every member is a plain getter/setter
 * pair with no validation or derived values. Nothing here recomputes totalAmount2 or
 * subTotalAmount2 from the float values, so callers must keep them consistent.
 */
package com.allator.huahui1.data;

public class Data_BuyPageDisplay {

    private String numberBet2;
    private int    betPosition2;
    private float bigValue2;
    private float smallValue2;
    private float aValue2;

    /**
     * The amounts are double while the per-row values are float; no code in this class converts or
     * adds them.
     */
    private double totalAmount2;
    private double subTotalAmount2;

    /**
     * The flags are boxed Boolean but start as false, so the is… getters return false rather than
     * null until a caller passes null to a setter. After that, unboxing the result in a condition
     * throws NullPointerException.
     */
    private Boolean box = false;
    private Boolean iBox = false;

    private Boolean boxFront = false;
    private Boolean boxBack = false;
    private Boolean reverseBet = false;

    /**
     * These arrays are public as well as having accessors, so code can write them without the
     * setters. The setters store the caller's reference, so later changes to that array show
     * through this object. Both fields are null until set.
     */
    public int[] icon22;
    public int[] icon2_drawid;


    public String getNumberBet2() {
        return numberBet2;
    }

    public void setNumberBet2(String numberBet2) {
        this.numberBet2 = numberBet2;
    }

    public int getBetPosition2() {
        return betPosition2;
    }

    public void setBetPosition2(int betPosition2) {
        this.betPosition2 = betPosition2;
    }

    public float getBigValue2() {
        return bigValue2;
    }

    public void setBigValue2(float bigValue2) {
        this.bigValue2 = bigValue2;
    }

    public float getSmallValue2() {
        return smallValue2;
    }

    public void setSmallValue2(float smallValue2) {
        this.smallValue2 = smallValue2;
    }

    public float getaValue2() {
        return aValue2;
    }

    public void setaValue2(float aValue2) {
        this.aValue2 = aValue2;
    }

    public double getTotalAmount2() {
        return totalAmount2;
    }

    public void setTotalAmount2(double totalAmount2) {
        this.totalAmount2 = totalAmount2;
    }

    public double getSubTotalAmount2() {
        return subTotalAmount2;
    }

    public void setSubTotalAmount2(double subTotalAmount2) {
        this.subTotalAmount2 = subTotalAmount2;
    }

    public Boolean isBox() {
        return box;
    }

    public void setBox(Boolean box) {
        this.box = box;
    }

    public Boolean isiBox() {
        return iBox;
    }

    public void setiBox(Boolean iBox) {
        this.iBox = iBox;
    }

    public Boolean isBoxFront() {
        return boxFront;
    }

    public void setBoxFront(Boolean boxFront) {
        this.boxFront = boxFront;
    }

    public Boolean isBoxBack() {
        return boxBack;
    }

    public void setBoxBack(Boolean boxBack) {
        this.boxBack = boxBack;
    }

    public Boolean isReverseBet() {
        return reverseBet;
    }

    public void setReverseBet(Boolean reverseBet) {
        this.reverseBet = reverseBet;
    }

    public int[] getIcon22() {
        return icon22;
    }

    public void setIcon22(int[] icon22) {
        this.icon22 = icon22;
    }

    public int[] getIcon2_drawid() {
        return icon2_drawid;
    }

    public void setIcon2_drawid(int[] icon2_drawid) {
        this.icon2_drawid = icon2_drawid;
    }
}
