/*
 * Plain serializable value with public mutable fields and no validation; the constructor sets all
 * three.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

/**
 * A tag shown under an item: its genre id, name and image.
 */
public class Comment implements Serializable {
    public int id;
    public String name;
    public String imageUrl;

    public Comment(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
