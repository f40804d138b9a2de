/*
 * A mutable integer coordinate pair; the no-argument constructor starts it at (0, 0).
 */
package com.tf.android.geometry;

public final class Point2 {
    private int x;
    public int y;
    
    public Point2() {
        this(0, 0);
    }
    
    public Point2(int xpos, int ypos) {
        this.x = xpos;
        this.y = ypos;
    }
}
