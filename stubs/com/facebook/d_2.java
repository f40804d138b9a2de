package com.facebook;

/**
 * Stand-in for the social SDK's access-token tracker (not served): it starts tracking when made.
 * The stand-in's token changes only through a login or logout of this process, so there is
 * nothing to watch.
 */
public class d_2 {

    public d_2() {
    }
}
