/*
 * Holds one category's id, title, color string and image, set once by the constructor and read
 * through getters. CategoryAdapter feeds the color to Color.parseColor.
 */
package com.lorlevia.yoyostatus.model;

public class Category {
    private String id;
    private String title;
    private String image;
    private String color;

    /**
     * Parameter order is id, title, color, image, which differs from the field order.
     */
    public Category(String id, String title, String color, String image) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

}
