/*
 * Holds the head of a post's detail view: author account fields, text, a long timestamp, public
 * and praise flags as ints, share HTML, and two nested lists, one of photo URLs and one of the
 * accounts that praised the post. It extends SuperBean and so is Serializable, but its nested
 * classes are not, so Java serialization succeeds only while PHOTOURLLIST and PRAISELIST are null
 * or empty. The setters and getters store and return the same references without copying.
 */
package com.galnefen.kindergarten.common.bean;

import java.util.List;

public class SpeakDetailHeader extends SuperBean {
    private long LOGDATE;
    private String DATAACCOUNTID;
    private String LOGCONTENT;
    private int DATAACCOUNTTYPE;
    private List<PHOTOURLLISTEntity> PHOTOURLLIST;
    private int IS_PRAISE;
    private int IS_PUBLIC;
    private String LOGID;
    private String HEADPHOTOURL;
    /**
     * Because PRAISELISTEntity equality is by ACCOUNTID, contains() and remove() on this list
     * match any entry that has the same account, whatever its type or photo URL.
     */
    private List<PRAISELISTEntity> PRAISELIST;
    private String SHAREHTML;
    private String DATAACCOUNTNAME;


    public void setLOGDATE(long LOGDATE) {
        this.LOGDATE = LOGDATE;
    }

    public void setDATAACCOUNTID(String DATAACCOUNTID) {
        this.DATAACCOUNTID = DATAACCOUNTID;
    }

    public void setLOGCONTENT(String LOGCONTENT) {
        this.LOGCONTENT = LOGCONTENT;
    }

    public void setDATAACCOUNTTYPE(int DATAACCOUNTTYPE) {
        this.DATAACCOUNTTYPE = DATAACCOUNTTYPE;
    }

    public void setPHOTOURLLIST(List<PHOTOURLLISTEntity> PHOTOURLLIST) {
        this.PHOTOURLLIST = PHOTOURLLIST;
    }

    public void setIS_PRAISE(int IS_PRAISE) {
        this.IS_PRAISE = IS_PRAISE;
    }

    public void setIS_PUBLIC(int IS_PUBLIC) {
        this.IS_PUBLIC = IS_PUBLIC;
    }

    public void setLOGID(String LOGID) {
        this.LOGID = LOGID;
    }

    public void setHEADPHOTOURL(String HEADPHOTOURL) {
        this.HEADPHOTOURL = HEADPHOTOURL;
    }

    public void setPRAISELIST(List<PRAISELISTEntity> PRAISELIST) {
        this.PRAISELIST = PRAISELIST;
    }

    public void setSHAREHTML(String SHAREHTML) {
        this.SHAREHTML = SHAREHTML;
    }

    public void setDATAACCOUNTNAME(String DATAACCOUNTNAME) {
        this.DATAACCOUNTNAME = DATAACCOUNTNAME;
    }

    public long getLOGDATE() {
        return LOGDATE;
    }

    public String getDATAACCOUNTID() {
        return DATAACCOUNTID;
    }

    public String getLOGCONTENT() {
        return LOGCONTENT;
    }

    public int getDATAACCOUNTTYPE() {
        return DATAACCOUNTTYPE;
    }

    public List<PHOTOURLLISTEntity> getPHOTOURLLIST() {
        return PHOTOURLLIST;
    }

    public int getIS_PRAISE() {
        return IS_PRAISE;
    }

    public int getIS_PUBLIC() {
        return IS_PUBLIC;
    }

    public String getLOGID() {
        return LOGID;
    }

    public String getHEADPHOTOURL() {
        return HEADPHOTOURL;
    }

    public List<PRAISELISTEntity> getPRAISELIST() {
        return PRAISELIST;
    }

    public String getSHAREHTML() {
        return SHAREHTML;
    }

    public String getDATAACCOUNTNAME() {
        return DATAACCOUNTNAME;
    }

    public static class PRAISELISTEntity {
        private int ACCOUNTTYPE;
        private String ACCOUNTID;
        private String PHOTOHEADURL;

        public void setACCOUNTTYPE(int ACCOUNTTYPE) {
            this.ACCOUNTTYPE = ACCOUNTTYPE;
        }

        public void setACCOUNTID(String ACCOUNTID) {
            this.ACCOUNTID = ACCOUNTID;
        }

        public void setPHOTOHEADURL(String PHOTOHEADURL) {
            this.PHOTOHEADURL = PHOTOHEADURL;
        }

        public int getACCOUNTTYPE() {
            return ACCOUNTTYPE;
        }

        public String getACCOUNTID() {
            return ACCOUNTID;
        }

        public String getPHOTOHEADURL() {
            return PHOTOHEADURL;
        }

        /**
         * Two entries are equal when their classes match exactly and their ACCOUNTIDs are equal;
         * type and photo URL are ignored. So {type 1, id "a"} equals {type 2, id "a"}, and a
         * subclass instance never equals a base instance. If this entry's ACCOUNTID is null, the
         * call throws NullPointerException.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PRAISELISTEntity that = (PRAISELISTEntity) o;

            return ACCOUNTID.equals(that.ACCOUNTID);

        }

        /**
         * Agrees with equals by hashing ACCOUNTID alone, so HashSet and HashMap treat entries with
         * one account id as duplicates; a null ACCOUNTID throws NullPointerException here.
         */
        @Override
        public int hashCode() {
            return ACCOUNTID.hashCode();
        }
    }

    public static class PHOTOURLLISTEntity {
        private String PHOTOURL;

        public void setPHOTOURL(String PHOTOURL) {
            this.PHOTOURL = PHOTOURL;
        }

        public String getPHOTOURL() {
            return PHOTOURL;
        }
    }
}
