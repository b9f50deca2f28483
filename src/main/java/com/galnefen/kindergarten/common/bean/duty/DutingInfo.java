/*
 * Holds one student's row in a duty check still being filled in: identity, duty result, emergency
 * contact, temperature, remark, display values (two colours, a background string, a button number)
 * and a fixed set of fifteen check flags. The flags are read and written by index, and two
 * accessor pairs share the index field. Everything else is plain get and set with no checks.
 */
package com.galnefen.kindergarten.common.bean.duty;

import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.Arrays;

public class DutingInfo extends SuperBean {
    private static final long serialVersionUID = 1L;

    private String studentID;
    private String dutyResult;       //值班结果
    private String studentName;    //姓名
    private String emergencyCall; //紧急呼叫号码
    private String emergencyConnector; //紧急联系人
    private String temperature;      //体温信息
    private int color;
    private int color1;
    private String itemBg;
    private String remark;     // 备注信息
    private int btNo;
    /**
     * Fixed at 15 slots, all false at first; the array is never replaced, so only indexes 0 to 14
     * are valid.
     */
    private boolean[] isCheck = new boolean[15];
    private int value;
    private int index;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getColor1() {
        return color1;
    }

    public void setColor1(int color1) {
        this.color1 = color1;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getDutyResult() {
        return dutyResult;
    }

    public void setDutyResult(String dutyResult) {
        this.dutyResult = dutyResult;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getEmergencyCall() {
        return emergencyCall;
    }

    public void setEmergencyCall(String emergencyCall) {
        this.emergencyCall = emergencyCall;
    }

    public String getEmergencyConnector() {
        return emergencyConnector;
    }

    public void setEmergencyConnector(String emergencyConnector) {
        this.emergencyConnector = emergencyConnector;
    }

    public String getItemBg() {
        return itemBg;
    }

    public void setItemBg(String itemBg) {
        this.itemBg = itemBg;
    }

    public int getBtNo() {
        return btNo;
    }

    public void setBtNo(int btNo) {
        this.btNo = btNo;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for val below 0 or above 14; e.g. getIsCheck(15)
     * fails.
     */
    public boolean getIsCheck(int val) {
        return isCheck[val];
    }

    /**
     * Note the argument order, value first and index second; setIsCheck(true, 3) changes slot 3
     * and leaves the other fourteen flags as they were.
     */
    public void setIsCheck(boolean isCheck, int val) {
        this.isCheck[val] = isCheck;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the flag contents, e.g. [false, true, ...]; value, index and
        // tiwen are not included.
        return "DutingInfo [studentID=" + studentID +
                ", dutyResult=" + dutyResult +
                ", studentName=" + studentName +
                ", emergencyCall=" + emergencyCall +
                ", emergencyConnector=" + emergencyConnector +
                ", temperature=" + temperature +
                ", color=" + color +
                ", color1=" + color1 +
                ", itemBg=" + itemBg +
                ", remark=" + remark +
                ", btNo=" + btNo +
                ", isCheck=" + Arrays.toString(isCheck) +
                "]";
    }

    public String getTiwen() {
        return tiwen;
    }

    /**
     * Declared after its getter; field position in the class does not affect access.
     */
    private String tiwen;

    public void setTiwen(String tiwen) {
        this.tiwen = tiwen;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * getIndex1 and setIndex1 read and write the same index field as getIndex and setIndex, so
     * setIndex1(2) makes getIndex() return 2.
     */
    public int getIndex1() {
        return index;
    }

    public void setIndex1(int index) {
        this.index = index;
    }
}
