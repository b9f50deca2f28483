package com.galnefen.kindergarten.view.duty;

import android.widget.TextView;

/**
 * 添加备注数据绑定
 */
public class ContentViewAddRemarks {

    /** 姓名 */
    protected TextView name;

    /** 备注信息 */
    protected TextView remarks;
    /** 状态 */
    protected  TextView stuts;

}
