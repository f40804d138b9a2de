/*
 * Runnable that holds a ChillX instance; run only reads that instance's callback field.
 */
package com.solnoto.chillx.app;

public final class ChillX$1 implements Runnable {
    final ChillX app;

    public ChillX$1(ChillX app) {
        this.app = app;
    }

    @Override
    public final void run() {
        if(this.app.callback != null) {
        }

    }
}
