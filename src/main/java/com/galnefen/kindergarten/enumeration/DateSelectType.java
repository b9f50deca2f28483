package com.galnefen.kindergarten.enumeration;

/**
 * Granularity of a date selection: a single day or a whole week.
 */
public enum DateSelectType {

    DAY,//日
    WEEK//周
}
