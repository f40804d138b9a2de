package com.solnoto.chillx.fragment;

final class LoginFragment$2 extends com.facebook.d_2 {

    /**
     * Keeps the owning fragment; no behaviour beyond the superclass constructor.
     */
    final LoginFragment loginFragment;

    LoginFragment$2(LoginFragment loginFragment)
    {
        super();
        this.loginFragment = loginFragment;
    }
}
