/*
 * Pairs a file path with a type string; both are set once by the constructor and afterwards only
 * read through the two getters.
 */
package com.lorlevia.yoyostatus.model;

/**
 * A file of the WhatsApp statuses folder: its path and type ("image" or "video").
 */
public class StatusImage {
    private String image;
    private String type;

    public StatusImage(String image, String type) {
        this.image = image;
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }
}
