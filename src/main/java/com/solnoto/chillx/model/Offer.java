/*
 * Serializable value set in full by its constructor. Nothing checks that discount lies between 0
 * and 100 or that startDate precedes endDate. The Date objects are stored as passed, so changing
 * one afterwards changes the offer.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An offer: its id, language, name, type, description, discount in percent, image and the dates
 * it runs from and to.
 */
public class Offer implements Serializable {
    public int id;
    public String language;
    public String name;
    public String type;
    public String description;
    public int discount;
    public String imageUrl;
    public Date startDate;
    public Date endDate;

    public Offer(int id, String language, String name, String type, String description, int discount,
                 String imageUrl, Date startDate, Date endDate) {
        this.id = id;
        this.language = language;
        this.name = name;
        this.type = type;
        this.description = description;
        this.discount = discount;
        this.imageUrl = imageUrl;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
