/*
 * Carries one public flag recording whether image compression succeeded.
 */
package com.galnefen.kindergarten.event;

public class CompressImgEvent {

    public boolean isSuccess;

    public CompressImgEvent(boolean isSuccess){
        this.isSuccess=isSuccess;
    }
}
