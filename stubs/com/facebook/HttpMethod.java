package com.facebook;

/** Stand-in for the social SDK's graph request methods (not served). */
public enum HttpMethod {
    GET, POST, DELETE
}
