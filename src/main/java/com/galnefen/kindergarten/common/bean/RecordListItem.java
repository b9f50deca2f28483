/*
 * Holds one student's daily record: name and ID; eating, water, study, noon, health, sleep,
 * discipline and social notes; a remark; and a contact with phone number. Every setter turns null
 * into an empty string, and every getter does the same for a field that is still null, so callers
 * always read a non-null String.
 */
package com.galnefen.kindergarten.common.bean;

public class RecordListItem extends SuperBean{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Name, ID and remark start empty, while the state fields start with preset text values, so a
	 * new record already shows default answers until they are set.
	 */
	private String stuName = "";
	private String stuId = "";
	private String eatState = "适量";
	private String waterState = "300-400ML";
	private String studyState = "喜欢看书;";
	private String noonState = "健康;";
	private String healthState = "保持衣物整洁;";
	private String sleepState = "独立快速入睡;";
	private String disciplineState = "游戏遵守规则;";
	private String exsocial = "体贴老师;";
	private String remark = "";
	/**
	 * Unlike the other fields, contact and contactPhone start as null; each becomes "" only once
	 * its getter or setter is called.
	 */
	private String contact;
	private String contactPhone;
	public String getRemark() {
		// The initializer and setRemark both exclude null, so this check only matters when the
		// field is filled without the setter, for example by reflection-based deserialization.
		if(remark == null){
			remark = "";
		}
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark == null?"":remark;
	}
	public String getContact() {
		// Here the check does real work: on a new item, getContact returns "" and also stores it,
		// so calling the getter changes the object's state.
		if(contact == null){
			contact = "";
		}
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact == null?"":contact;
	}
	public String getContactPhone() {
		if(contactPhone == null){
			contactPhone = "";
		}
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone == null?"":contactPhone;
	}
	public String getStuName() {
		if(stuName == null){
			stuName = "";
		}
		return stuName;
	}
	public void setStuName(String stuName) {
		this.stuName = stuName == null?"":stuName;
	}
	public String getStuId() {
		if(stuId == null){
			stuId = "";
		}
		return stuId;
	}
	public void setStuId(String stuId) {
		this.stuId = stuId == null?"":stuId;
	}
	public String getEatState() {
		if(eatState == null){
			eatState = "";
		}
		return eatState;
	}
	public void setEatState(String eatState) {
		this.eatState = eatState == null?"":eatState;
	}
	public String getWaterState() {
		if(waterState == null){
			waterState = "";
		}
		return waterState;
	}
	public void setWaterState(String waterState) {
		this.waterState = waterState == null?"":waterState;
	}
	
	public String getStudyState() {
		if(studyState == null){
			studyState = "";
		}
		return studyState;
	}
	public void setStudyState(String studyState) {
		this.studyState = studyState == null?"":studyState;
	}
	
	public String getNoonState() {
		if(noonState == null){
			noonState = "";
		}
		return noonState;
	}
	public void setNoonState(String noonState) {
		this.noonState = noonState == null?"":noonState;
	}
	
	
	public String getHealthState() {
		if(healthState == null){
			healthState = "";
		}
		return healthState;
	}
	public void setHealthState(String healthState) {
		this.healthState = healthState == null?"":healthState;
	}
	public String getSleepState() {
		if(sleepState == null){
			sleepState = "";
		}
		return sleepState;
	}
	public void setSleepState(String sleepState) {
		this.sleepState = sleepState == null?"":sleepState;
	}
	public String getDisciplineState() {
		if(disciplineState == null){
			disciplineState = "";
		}
		return disciplineState;
	}
	public void setDisciplineState(String disciplineState) {
		this.disciplineState = disciplineState == null?"":disciplineState;
	}
	public String getExsocial() {
		if(exsocial == null){
			exsocial = "";
		}
		return exsocial;
	}
	public void setExsocial(String exsocial) {
		this.exsocial = exsocial == null?"":exsocial;
	}
	@Override
	public String toString() {
		return "RecordListItem [stuName=" + stuName + ", stuId=" + stuId
				+ ", eatState=" + eatState + ", waterState=" + waterState
				+ ", studyState=" + studyState + ", noonState=" + noonState
				+ ", healthState=" + healthState + ", sleepState=" + sleepState
				+ ", disciplineState=" + disciplineState + ", exsocial="
				+ exsocial + ", remark=" + remark + ", contact=" + contact
				+ ", contactPhone=" + contactPhone + "]";
	}
	
}
