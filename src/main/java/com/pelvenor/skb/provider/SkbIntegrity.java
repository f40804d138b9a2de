/*
 * Compares class loaders by identity. A null loader, which means SkbProvider came from the
 * bootstrap loader, throws SecurityException, and so does any mismatch with the loaders of
 * SecureData or of this class.
 */
package com.pelvenor.skb.provider;

/**
 * Checks, before any service is built, that the provider's classes and its engine were loaded
 * by one class loader, so that no class of another origin stands in for part of the provider.
 */
final class SkbIntegrity {

    private SkbIntegrity() {
    }

    static void selfIntegrityChecking() {
        ClassLoader provider = SkbProvider.class.getClassLoader();
        if (provider == null || provider != com.pelvenor.skb.SecureData.class.getClassLoader()
                || provider != SkbIntegrity.class.getClassLoader()) {
            throw new SecurityException("SKB provider integrity check failed");
        }
    }
}
