package com.amazonaws.regions;

/**
 * Stand-in for the cloud storage SDK's region (works only against the vendor's services).
 */
public final class Region {
    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }

    public String getName() {
        return regions.getName();
    }
}
