/*
 * Holds one student's finished duty-check record: name, examination result, temperature, remarks,
 * a contact and phone, the student's ID, a colour value and a tiwen string. All fields are plain
 * values set and read through accessors with no checks, and toString prints them for logging.
 */
package com.galnefen.kindergarten.common.bean.duty;

import com.galnefen.kindergarten.common.bean.SuperBean;

public class DutiedInfo extends SuperBean {
    private static final long serialVersionUID = 1L;

    private String studentName;       //姓名
    private String exmineResult;       //体检结果
    private String tmeperature;      //体温信息
    private String remarks;        //备注信息
    /**
     * contact and contactPhone are stored independently; nothing ties a phone to a contact name or
     * checks its format.
     */
    private String contact;
    private String contactPhone;
    //小朋友的唯一标识ID
    private String studentId;
    /**
     * Plain int with no range enforced here; it reads 0 until set.
     */
    private int colors;
    /**
     * Separate from tmeperature; setting one leaves the other unchanged.
     */
    private String tiwen;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getColors() {
        return colors;
    }

    public void setColors(int colors) {
        this.colors = colors;
    }

    public String getTmeperature() {
        return tmeperature;
    }

    public void setTmeperature(String tmeperature) {
        this.tmeperature = tmeperature;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getExmineResult() {
        return exmineResult;
    }

    public void setExmineResult(String exmineResult) {
        this.exmineResult = exmineResult;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    @Override
    public String toString() {
        // Lists every field except tiwen, so a tiwen value does not show up in this text.
        return "DutiedInfo [studentName=" + studentName +
                ", exmineResult=" + exmineResult +
                ", tmeperature=" + tmeperature +
                ", remarks=" + remarks +
                ", contact=" + contact +
                ", contactPhone=" + contactPhone +
                ", studentId=" + studentId +
                ", colors=" + colors +
                "]";
    }

    public String getTiwen() {
        return tiwen;
    }

    public void setTiwen(String tiwen) {
        this.tiwen = tiwen;
    }
}
