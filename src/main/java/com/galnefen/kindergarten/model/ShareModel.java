/*
 * Carries the five strings of one share action (text, link, title, image and comment) as public
 * fields; being Serializable lets it travel in an Intent extra or Bundle.
 */
package com.galnefen.kindergarten.model;

import java.io.Serializable;

public class ShareModel implements Serializable {
    public String content;
    public String targetUrl;
    public String title;
    public String shareImage;
    public String comment;

    @Override
    public String toString() {
        return "ShareModel{" +
                "content='" + content + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", title='" + title + '\'' +
                ", shareImage='" + shareImage + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}
