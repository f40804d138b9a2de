package com.inka.ncg2;

/**
 * Stand-in for the INKA NCG2 SDK's factory (the SDK is not served): the one agent of the process.
 */
public final class Ncg2SdkFactory {

    private static final Ncg2Agent AGENT = new Ncg2Agent();

    private Ncg2SdkFactory() {
    }

    public static Ncg2Agent getNcgAgentInstance() {
        return AGENT;
    }
}
