package com.google.b.b.a.a.a;

/**
 * Stand-in for the Google people service's age range (not served): "LESS_THAN_EIGHTEEN",
 * "EIGHTEEN_TO_TWENTY" or "TWENTY_ONE_OR_OLDER".
 */
public class a_2 {
    public String a;
}
