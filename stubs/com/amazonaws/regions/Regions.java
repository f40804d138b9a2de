package com.amazonaws.regions;

/**
 * Stand-in for the cloud storage SDK's region names (works only against the vendor's services).
 */
public enum Regions {
    /**
     * Only two of the SDK's regions.
     */
    AP_NORTHEAST_1("ap-northeast-1"),
    AP_SOUTH_1("ap-south-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
