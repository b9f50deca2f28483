/*
 * Wraps a list of class member records in one public field, kept as passed.
 */
package com.galnefen.kindergarten.event;

import com.galnefen.kindergarten.common.bean.ClassMembersInfo;

import java.util.ArrayList;

public class UploadVideoPersonalSelectedEvent {

    public ArrayList<ClassMembersInfo> list;

    public UploadVideoPersonalSelectedEvent(ArrayList<ClassMembersInfo> list){
        this.list=list;
    }
}
