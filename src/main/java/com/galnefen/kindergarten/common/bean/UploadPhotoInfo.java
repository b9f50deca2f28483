/*
 * Carries the data for one photo upload as a mutable bean: who and where it belongs to (student,
 * user, class, kindergarten, partition), which activity and title it is filed under, where the
 * photo is (name, URL, codes) and how far its upload has got (state, lengths, progress). Each
 * field is read and written through a plain getter and setter with no checks, so any field may be
 * null or zero until a caller fills it, and toString prints them all for logging.
 */
package com.galnefen.kindergarten.common.bean;

public class UploadPhotoInfo extends SuperBean {
    private static final long serialVersionUID = 1L;
    private String title;
    private String acticityType;
    private String activityTime;
    private String photoName;
    // 学生的ID;
    private String studentID;
    private String userID;
    private String classID;
    /**
     * photoCode and photoID are two separate fields; nothing here derives one from the other, so
     * each must be set on its own.
     */
    private String photoCode; // 图片ID
    private String activityID;
    private String photoDescribe;
    private String partitionCode; // 分区ID
    private String kindId; // 园所ID
    private String photoUrl;
    /**
     * Free-form text; no set of allowed states is enforced here.
     */
    private String uploadState;
    /**
     * current_length is an int while total_length is a float, so any quotient of the two is
     * computed in float, e.g. 50 / 200f gives 0.25 rather than the integer 0.
     */
    private int current_length;
    private float total_length;
    /**
     * Stored as given; nothing here computes it from the two lengths or limits it to a range.
     */
    private int progress;
    private String photoID;

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getPartitionCode() {
        return partitionCode;
    }

    public void setPartitionCode(String partitionCode) {
        this.partitionCode = partitionCode;
    }

    public String getKindId() {
        return kindId;
    }

    public void setKindId(String kindId) {
        this.kindId = kindId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    public String getPhotoDescribe() {
        return photoDescribe;
    }

    public void setPhotoDescribe(String photoDescribe) {
        this.photoDescribe = photoDescribe;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        // Static, so it can be called without an instance; the value is the compile-time constant
        // 1.
        return serialVersionUID;
    }

    public String getPhotoCode() {
        return photoCode;
    }

    public void setPhotoCode(String photoCode) {
        this.photoCode = photoCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActicityType() {
        return acticityType;
    }

    public void setActicityType(String acticityType) {
        this.acticityType = acticityType;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getUploadState() {
        return uploadState;
    }

    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }

    public int getCurrent_length() {
        return current_length;
    }

    public void setCurrent_length(int current_length) {
        this.current_length = current_length;
    }

    public float getTotal_length() {
        return total_length;
    }

    public void setTotal_length(float total_length) {
        this.total_length = total_length;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Concatenates every instance field, so null fields print as "null" instead of throwing.
        return "UploadPhotoInfo [title=" + title + ", acticityType="
                + acticityType + ", activityTime=" + activityTime
                + ", photoName=" + photoName + ", studentID=" + studentID
                + ", userID=" + userID + ", classID=" + classID
                + ", photoCode=" + photoCode + ", activityID=" + activityID
                + ", photoDescribe=" + photoDescribe + ", partitionCode="
                + partitionCode + ", kindId=" + kindId + ", photoUrl="
                + photoUrl + ", uploadState=" + uploadState
                + ", current_length=" + current_length + ", total_length="
                + total_length + ", progress=" + progress + ", photoID="
                + photoID + "]";
    }
}
