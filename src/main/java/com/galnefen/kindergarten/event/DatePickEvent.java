/*
 * Carries no data; a listener reacts to its type alone.
 */
package com.galnefen.kindergarten.event;

public class DatePickEvent {

    public DatePickEvent(){
    }
}
