/*
 * Carries one talk entry that Gson maps from JSON through @SerializedName, with an int praise flag
 * that is exposed as a boolean.
 */
package com.galnefen.kindergarten.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TalkDetail implements Serializable{
    @SerializedName("LOGID")
    public String LOGID;
    @SerializedName("LOGCONTENT")
    public String LOGCONTENT;
    @SerializedName("LOGDATE")
    public String LOGDATE;
    @SerializedName("IS_PRAISE")
    public int IS_PRAISE;
    /**
     * Binds the JSON key "ROW_NUM" to a camel-case field, so renaming the field does not change
     * the key.
     */
    @SerializedName("ROW_NUM")
    public int rowNum;
    @SerializedName("PHOTOURLLIST")
    public String PHOTOURLLIST;
    @SerializedName("SHAREHTML")
    public String SHAREHTML;
    /**
     * Has no annotation, so Gson maps it under the key "index"; it is also included when the
     * object is serialized.
     */
    public int index;

    /**
     * True only when IS_PRAISE is exactly 1; any other value, such as 0 or 2, reads as false.
     */
    public boolean isPraise() {
        return !(IS_PRAISE != 1);
    }

    /**
     * Writes only 1 or 0, so the flag is normalised after any call.
     */
    public void setPraise(boolean praise) {
        IS_PRAISE = praise ? 1 : 0;
    }
}
