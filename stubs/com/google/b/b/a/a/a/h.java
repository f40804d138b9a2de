package com.google.b.b.a.a.a;

import java.util.List;

/**
 * Stand-in for the Google people service's person (not served): the age ranges and genders read
 * for the signed-in account.
 */
public class h {
    /** Age ranges. */
    public List<a_2> a;
    /** Genders. */
    public List<c_2> b;
}
