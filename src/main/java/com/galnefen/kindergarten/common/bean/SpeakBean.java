/*
 * Carries one post in a feed as plain data: the poster's account fields, the text, a time string,
 * a list of attached photo URLs and a list of replies, each reply held in a nested
 * REPLYLISTEntity. Every value is stored as a String, including the praise flag and the type ids,
 * so callers must parse them before any numeric test. The bean has no logic: nothing is validated,
 * and every field stays null until its setter runs. The outer class and both nested classes
 * implement Serializable, so a filled bean can go through Java serialization as long as the List
 * implementations it holds are serializable too.
 */
package com.galnefen.kindergarten.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and bytes serialized before the change then fail to deserialize.
 */
public class SpeakBean implements Serializable {
    private String DATAID;
    /**
     * Holds the replies in the order they were set; getREPLYLIST returns this same reference, so a
     * caller that edits the returned list edits the bean.
     */
    private List<REPLYLISTEntity> REPLYLIST;
    private String ACCOUNTTYPE;
    private String ACCOUNTNAME;
    private List<NTFILESEntity> NTFILES;
    private String NTIME;
    private String ACCOUNTID;
    /**
     * Stored as a String here, while SpeakDetailHeader and TalkDetail keep the praise flag as an
     * int, so values moved between them need converting.
     */
    private String IS_PRAISE;
    private String NTYPEID;
    private String HEADURL;
    private String NTCONTENT;
    private String SHAREHTML;


    public void setDATAID(String DATAID) {
        this.DATAID = DATAID;
    }

    public void setREPLYLIST(List<REPLYLISTEntity> REPLYLIST) {
        this.REPLYLIST = REPLYLIST;
    }

    public void setACCOUNTTYPE(String ACCOUNTTYPE) {
        this.ACCOUNTTYPE = ACCOUNTTYPE;
    }

    public void setACCOUNTNAME(String ACCOUNTNAME) {
        this.ACCOUNTNAME = ACCOUNTNAME;
    }

    public void setNTFILES(List<NTFILESEntity> NTFILES) {
        this.NTFILES = NTFILES;
    }

    public void setNTIME(String NTIME) {
        this.NTIME = NTIME;
    }

    public void setACCOUNTID(String ACCOUNTID) {
        this.ACCOUNTID = ACCOUNTID;
    }

    public void setIS_PRAISE(String IS_PRAISE) {
        this.IS_PRAISE = IS_PRAISE;
    }

    public void setNTYPEID(String NTYPEID) {
        this.NTYPEID = NTYPEID;
    }

    public void setHEADURL(String HEADURL) {
        this.HEADURL = HEADURL;
    }

    public void setNTCONTENT(String NTCONTENT) {
        this.NTCONTENT = NTCONTENT;
    }

    public void setSHAREHTML(String SHAREHTML) {
        this.SHAREHTML = SHAREHTML;
    }

    public String getDATAID() {
        return DATAID;
    }

    public List<REPLYLISTEntity> getREPLYLIST() {
        return REPLYLIST;
    }

    public String getACCOUNTTYPE() {
        return ACCOUNTTYPE;
    }

    public String getACCOUNTNAME() {
        return ACCOUNTNAME;
    }

    public List<NTFILESEntity> getNTFILES() {
        return NTFILES;
    }

    public String getNTIME() {
        return NTIME;
    }

    public String getACCOUNTID() {
        return ACCOUNTID;
    }

    public String getIS_PRAISE() {
        return IS_PRAISE;
    }

    public String getNTYPEID() {
        return NTYPEID;
    }

    public String getHEADURL() {
        return HEADURL;
    }

    public String getNTCONTENT() {
        return NTCONTENT;
    }

    public String getSHAREHTML() {
        return SHAREHTML;
    }


    /**
     * Describes one reply: who replied, who was replied to, the content and a date string, each
     * with its own account id, name and type. Like the outer class it has no serialVersionUID, so
     * changing its fields also breaks older serialized data.
     */
    public static class REPLYLISTEntity implements Serializable {

        private String REPLYACCOUNTID;
        private String REPLYFLAG;
        private String BYREPLYACCOUNTID;
        private String BYREPLYACCOUNTTYPE;
        private String REPLYCONTENT;
        private String REPLYACCOUNTTYPE;
        private String BYREPLYACCOUNTNAME;
        private String REPLYDATE;

        private String REPLYACCOUNTNAME;
        private String COMMENTSID;
        private String REPLYID;

        public void setREPLYACCOUNTID(String REPLYACCOUNTID) {
            this.REPLYACCOUNTID = REPLYACCOUNTID;
        }

        public void setREPLYFLAG(String REPLYFLAG) {
            this.REPLYFLAG = REPLYFLAG;
        }

        public void setBYREPLYACCOUNTID(String BYREPLYACCOUNTID) {
            this.BYREPLYACCOUNTID = BYREPLYACCOUNTID;
        }

        public void setBYREPLYACCOUNTTYPE(String BYREPLYACCOUNTTYPE) {
            this.BYREPLYACCOUNTTYPE = BYREPLYACCOUNTTYPE;
        }

        public void setREPLYCONTENT(String REPLYCONTENT) {
            this.REPLYCONTENT = REPLYCONTENT;
        }

        public void setREPLYACCOUNTTYPE(String REPLYACCOUNTTYPE) {
            this.REPLYACCOUNTTYPE = REPLYACCOUNTTYPE;
        }

        public void setBYREPLYACCOUNTNAME(String BYREPLYACCOUNTNAME) {
            this.BYREPLYACCOUNTNAME = BYREPLYACCOUNTNAME;
        }

        public void setREPLYACCOUNTNAME(String REPLYACCOUNTNAME) {
            this.REPLYACCOUNTNAME = REPLYACCOUNTNAME;
        }

        /**
         * The parameter has a different name from the field, but the value is still stored in
         * REPLYDATE.
         */
        public void setREPLYDATE(String RERLYDATE) {
            this.REPLYDATE = RERLYDATE;
        }

        public void setCOMMENTSID(String COMMENTSID) {
            this.COMMENTSID = COMMENTSID;
        }

        public void setREPLYID(String REPLYID) {
            this.REPLYID = REPLYID;
        }

        public String getREPLYACCOUNTID() {
            return REPLYACCOUNTID;
        }

        public String getREPLYFLAG() {
            return REPLYFLAG;
        }

        public String getBYREPLYACCOUNTID() {
            return BYREPLYACCOUNTID;
        }

        public String getBYREPLYACCOUNTTYPE() {
            return BYREPLYACCOUNTTYPE;
        }

        public String getREPLYCONTENT() {
            return REPLYCONTENT;
        }

        public String getREPLYACCOUNTTYPE() {
            return REPLYACCOUNTTYPE;
        }

        public String getBYREPLYACCOUNTNAME() {
            return BYREPLYACCOUNTNAME;
        }

        public String getREPLYACCOUNTNAME() {
            return REPLYACCOUNTNAME;
        }

        public String getREPLYDATE() {
            return REPLYDATE;
        }

        public String getCOMMENTSID() {
            return COMMENTSID;
        }

        public String getREPLYID() {
            return REPLYID;
        }
    }

    /**
     * Wraps a single photo URL so that NTFILES is a list of objects rather than of bare strings.
     */
    public static class NTFILESEntity implements Serializable {
        private String PHOTOURL;

        public void setPHOTOURL(String PHOTOURL) {
            this.PHOTOURL = PHOTOURL;
        }

        public String getPHOTOURL() {
            return PHOTOURL;
        }
    }
}
