/*
 * Holds one page of comments on a post: COMMENTSLIST holds the comment entries, and each entry
 * carries its own list of replies. COUNT is a separate int that the code never derives from the
 * list, so setting the list leaves COUNT unchanged, and it can differ from COMMENTSLIST.size(),
 * for example a total of 40 alongside a page of 10. The class extends SuperBean and so is
 * Serializable, but neither nested class implements Serializable. For that reason, Java
 * serialization of this bean works only while COMMENTSLIST is null or empty.
 */
package com.galnefen.kindergarten.common.bean;

import java.util.List;

public class SpeakDetailComments extends SuperBean {

    private List<COMMENTSLISTEntity> COMMENTSLIST;

    private int COUNT;

    public void setCOMMENTSLIST(List<COMMENTSLISTEntity> COMMENTSLIST) {
        this.COMMENTSLIST = COMMENTSLIST;
    }

    public void setCOUNT(int COUNT) {
        this.COUNT = COUNT;
    }

    public List<COMMENTSLISTEntity> getCOMMENTSLIST() {
        return COMMENTSLIST;
    }

    public int getCOUNT() {
        return COUNT;
    }

    /**
     * Unlike SpeakBean, this comment entry keeps ACCOUNTTYPE as an int. It also holds the date
     * twice, as the String CMDATE and as the long COMMENTSDATE, and the two are set independently
     * with nothing keeping them in step.
     */
    public static class COMMENTSLISTEntity {


        private List<REPLYLISTEntity> REPLYLIST;
        private int ACCOUNTTYPE;
        /**
         * A plain int that the code never checks; whatever value is set is returned unchanged.
         */
        private int ROW_NUM;
        private String ACCOUNTNAME;
        private String ACCOUNTID;
        private String CMDATE;
        private String HEADPHOTO;
        private String CONTENT;
        private String COMMENTSID;
        private long COMMENTSDATE;

        public void setREPLYLIST(List<REPLYLISTEntity> REPLYLIST) {
            this.REPLYLIST = REPLYLIST;
        }

        public void setACCOUNTTYPE(int ACCOUNTTYPE) {
            this.ACCOUNTTYPE = ACCOUNTTYPE;
        }

        public void setROW_NUM(int ROW_NUM) {
            this.ROW_NUM = ROW_NUM;
        }

        public void setACCOUNTNAME(String ACCOUNTNAME) {
            this.ACCOUNTNAME = ACCOUNTNAME;
        }

        public void setACCOUNTID(String ACCOUNTID) {
            this.ACCOUNTID = ACCOUNTID;
        }

        public void setCMDATE(String CMDATE) {
            this.CMDATE = CMDATE;
        }

        public void setHEADPHOTO(String HEADPHOTO) {
            this.HEADPHOTO = HEADPHOTO;
        }

        public void setCONTENT(String CONTENT) {
            this.CONTENT = CONTENT;
        }

        public void setCOMMENTSID(String COMMENTSID) {
            this.COMMENTSID = COMMENTSID;
        }

        public void setCOMMENTSDATE(long COMMENTSDATE) {
            this.COMMENTSDATE = COMMENTSDATE;
        }

        public List<REPLYLISTEntity> getREPLYLIST() {
            return REPLYLIST;
        }

        public int getACCOUNTTYPE() {
            return ACCOUNTTYPE;
        }

        public int getROW_NUM() {
            return ROW_NUM;
        }

        public String getACCOUNTNAME() {
            return ACCOUNTNAME;
        }

        public String getACCOUNTID() {
            return ACCOUNTID;
        }

        public String getCMDATE() {
            return CMDATE;
        }

        public String getHEADPHOTO() {
            return HEADPHOTO;
        }

        public String getCONTENT() {
            return CONTENT;
        }

        public String getCOMMENTSID() {
            return COMMENTSID;
        }

        public long getCOMMENTSDATE() {
            return COMMENTSDATE;
        }


        /**
         * This class has the same simple name as SpeakBean.REPLYLISTEntity but is a separate type,
         * with int fields where that one uses Strings. A file that uses both must qualify them by
         * their outer class, and a value of one cannot be assigned to the other.
         */
        public static class REPLYLISTEntity {
            private int BYREPLYACCOUNTTYPE;

            private String BYREPLYACCOUNTNAME;

            private String REPLYACCOUNTNAME;
            private String REPLYACCOUNTID;
            private String BYREPLYACCOUNTID;
            private String REPLYCONTENT;
            /**
             * An int here, while SpeakBean's reply keeps the same flag as a String.
             */
            private int REPLYFLAG;

            private int REPLYACCOUNTTYPE;
            private String REPLYDATE;
            private String COMMENTSID;
            private String REPLYID;

            public void setREPLYDATE(String REPLYDATE) {
                this.REPLYDATE = REPLYDATE;
            }

            public String getREPLYDATE() {
                return REPLYDATE;
            }

            public int getREPLYFLAG() {
                return REPLYFLAG;
            }

            public void setREPLYFLAG(int REPLYFLAG) {
                this.REPLYFLAG = REPLYFLAG;
            }

            public String getCOMMENTSID() {
                return COMMENTSID;
            }

            public void setCOMMENTSID(String COMMENTSID) {
                this.COMMENTSID = COMMENTSID;
            }

            public void setREPLYACCOUNTID(String REPLYACCOUNTID) {
                this.REPLYACCOUNTID = REPLYACCOUNTID;
            }

            public void setBYREPLYACCOUNTID(String BYREPLYACCOUNTID) {
                this.BYREPLYACCOUNTID = BYREPLYACCOUNTID;
            }

            public void setBYREPLYACCOUNTTYPE(int BYREPLYACCOUNTTYPE) {
                this.BYREPLYACCOUNTTYPE = BYREPLYACCOUNTTYPE;
            }

            public void setREPLYCONTENT(String REPLYCONTENT) {
                this.REPLYCONTENT = REPLYCONTENT;
            }

            public void setREPLYACCOUNTTYPE(int REPLYACCOUNTTYPE) {
                this.REPLYACCOUNTTYPE = REPLYACCOUNTTYPE;
            }

            public void setBYREPLYACCOUNTNAME(String BYREPLYACCOUNTNAME) {
                this.BYREPLYACCOUNTNAME = BYREPLYACCOUNTNAME;
            }

            public void setREPLYID(String REPLYID) {
                this.REPLYID = REPLYID;
            }

            public void setREPLYACCOUNTNAME(String REPLYACCOUNTNAME) {
                this.REPLYACCOUNTNAME = REPLYACCOUNTNAME;
            }

            public String getREPLYACCOUNTID() {
                return REPLYACCOUNTID;
            }

            public String getBYREPLYACCOUNTID() {
                return BYREPLYACCOUNTID;
            }

            public int getBYREPLYACCOUNTTYPE() {
                return BYREPLYACCOUNTTYPE;
            }

            public String getREPLYCONTENT() {
                return REPLYCONTENT;
            }

            public int getREPLYACCOUNTTYPE() {
                return REPLYACCOUNTTYPE;
            }

            public String getBYREPLYACCOUNTNAME() {
                return BYREPLYACCOUNTNAME;
            }

            public String getREPLYID() {
                return REPLYID;
            }

            public String getREPLYACCOUNTNAME() {
                return REPLYACCOUNTNAME;
            }
        }
    }
}
