/*
 * Pairs two string lists: getFiles returns the constructor's first list and getPaths its second.
 */
package com.galnefen.kindergarten.event;

import java.util.ArrayList;

public class PhotoUrlEevent {

    /**
     * These empty lists are replaced by the constructor's arguments, so the getters return the
     * passed lists themselves.
     */
    private ArrayList<String > mCompress=new ArrayList<>();
    private ArrayList<String> mUnCompress=new ArrayList<>();
    public PhotoUrlEevent(ArrayList<String > strings,ArrayList<String> originStrings){
        this.mCompress=strings;
        this.mUnCompress=originStrings;
    }

    public ArrayList<String > getFiles(){
        return mCompress;
    }

    public ArrayList<String > getPaths(){
        return mUnCompress;
    }
}
