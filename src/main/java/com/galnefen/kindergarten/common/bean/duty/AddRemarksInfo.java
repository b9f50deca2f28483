/*
 * Holds a name, a remark and a status mark for one person as a plain bean; each getter returns
 * whatever was last set, including null, with no checks.
 */
package com.galnefen.kindergarten.common.bean.duty;

import com.galnefen.kindergarten.common.bean.SuperBean;

/**
 * 备注信息
 */
public class AddRemarksInfo extends SuperBean{

    private static final long serialVersionUID = 1L;
    //保存个人信息
    private String name;       //姓名
    private String remarks;     //备注
    private String stuts;  //标记

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getStuts() {
        return stuts;
    }

    public void setStuts(String stuts) {
        this.stuts = stuts;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
