package com.solnoto.chillx.tasks;

/**
 * Names the login result that PhoneLoginFragment hands on to its base class unchanged. The class
 * is only compared by its simple name.
 */
public final class LoginTask {

    private LoginTask() {
    }
}
