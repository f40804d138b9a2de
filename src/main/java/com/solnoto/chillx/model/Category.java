/*
 * Identifies a category by id alone: equality and hash ignore the name, so Category(7, "Drama")
 * equals Category(7, "Comedy"), and every name-only instance has id 0.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

public final class Category implements Serializable {

  public int id;
  public String name;

  public Category(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public Category(int id) {
    this.id = id;
  }

  public Category(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object object) {
    Category that = (Category) object;
    return that.id == this.id;
  }

  @Override
  public int hashCode() {
    return id;
  }
}
