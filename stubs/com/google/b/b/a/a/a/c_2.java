package com.google.b.b.a.a.a;

/** Stand-in for the Google people service's gender (not served): e.g. "male" or "female". */
public class c_2 {
    public String a;
}
