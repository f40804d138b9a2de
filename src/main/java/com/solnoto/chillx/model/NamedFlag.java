/*
 * Mutable pair of a name and a boolean flag.
 */
package com.solnoto.chillx.model;

public final class NamedFlag {
    public String name;
    public boolean flag;

    public NamedFlag(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }
}
