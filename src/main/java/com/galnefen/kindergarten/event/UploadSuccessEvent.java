/*
 * An event with no fields or methods, so its type is all it conveys.
 */
package com.galnefen.kindergarten.event;

public class UploadSuccessEvent {

}
