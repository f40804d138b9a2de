package com.pelvenor.skb.provider;

import java.security.CodeSource;

/**
 * Checks, before any service is built, that the provider's classes and its engine were loaded
 * from one place, so that no class of another origin stands in for part of the provider.
 */
final class SkbIntegrity {

    private SkbIntegrity() {
    }

    static void selfIntegrityChecking() {
        String provider = location(SkbProvider.class);
        String engine = location(com.pelvenor.skb.SecureData.class);
        if (provider == null || !provider.equals(engine) || !provider.equals(location(SkbIntegrity.class))) {
            throw new SecurityException("SKB provider integrity check failed");
        }
    }

    private static String location(Class<?> cls) {
        CodeSource source = cls.getProtectionDomain().getCodeSource();
        return (source == null || source.getLocation() == null) ? null : source.getLocation().toString();
    }
}
