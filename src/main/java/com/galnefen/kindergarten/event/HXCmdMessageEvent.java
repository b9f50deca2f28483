/*
 * Holds three public strings, action, url and data, with no logic.
 */
package com.galnefen.kindergarten.event;

public class HXCmdMessageEvent {
    public String action;
    public String url;
    public String data;

}
