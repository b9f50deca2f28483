/*
 * Holds what one thumbnail cell shows: a background bitmap, a resource bitmap, a text label and
 * two ints that record the text's and the progress indicator's visibility. The object only stores
 * these values, and its setters let a cell be updated in place.
 */
package com.galnefen.kindergarten.common.bean;

import android.graphics.Bitmap;

       /*  用于显示缩略资源信息的GridView 中的Adpter bean
        **/
public class ThumViewResource {
    private Bitmap mResBit;
    private Bitmap mBackgroundBit;
    private String mText;
    private int mTxtVisiable;
    private int mProgressVisiable;

    /**
     * The arguments come in a different order from the fields: the first bitmap becomes the
     * background and the second becomes the resource, and visiable sets the text's visibility, not
     * the progress indicator's.
     */
    public ThumViewResource(Bitmap backgroundBit, Bitmap resBit, String text, int visiable, int mProgressVisiable) {
        this.mBackgroundBit = backgroundBit;
        this.mResBit = resBit;
        this.mText = text;
        this.mTxtVisiable = visiable;
        this.mProgressVisiable = mProgressVisiable;
    }

    public Bitmap getmResBit() {
        return mResBit;
    }

    public void setmResBit(Bitmap mResBit) {
        this.mResBit = mResBit;
    }

    public int getTextVisiable() {
        return mTxtVisiable;
    }

    /**
     * Changes only the text's visibility; the progress value is set through setmProgressVisiable.
     */
    public void setVisiable(int visiable) {
        this.mTxtVisiable = visiable;
    }

    public int getmProgressVisiable() {
        return mProgressVisiable;
    }

    public void setmProgressVisiable(int mProgressVisiable) {
        this.mProgressVisiable = mProgressVisiable;
    }

    public Bitmap getBackgroundBit() {
        return mBackgroundBit;
    }

    public void setBackgroundBit(Bitmap bit) {
        this.mBackgroundBit = bit;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }
}
