/*
 * Registers one JCA service for every constant of each SKB SPI's Algo enum, and builds the
 * matching SPI when JCA asks for one. The constructor walks the enums, so a new constant is
 * registered and reachable with no other change. SkbService then maps the service type to the SPI
 * constructor and passes the algorithm name as it was registered. The class name handed to
 * Provider.Service is SkbService itself. That name is never used to load a class, because
 * newInstance is overridden.
 */
package com.pelvenor.skb.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * The JCA provider "SKB": ciphers, signatures, key agreements, key factories, secret-key
 * factories, key generators and key pair generators whose keys stay inside the secure key box.
 * Each algorithm is registered under the name its SPI's Algo constant has (JCA matches names
 * without regard to case).
 */
public final class SkbProvider extends Provider {

    private static final long serialVersionUID = 1L;

    /**
     * The name under which Security.getProvider and the getInstance overloads that take a provider
     * name find this provider.
     */
    public static final String PROVIDER_NAME = "SKB";

    public SkbProvider() {
        super(PROVIDER_NAME, "1.0", "Secure key box provider");
        // Names come straight from the enum constants, with no aliases, so only the constant's
        // spelling (in any case) finds the service.
        for (SkbCipherSpi.Algo algo : SkbCipherSpi.Algo.values()) {
            putService(new SkbService(this, "Cipher", algo.name()));
        }
        for (SkbSignatureSpi.Algo algo : SkbSignatureSpi.Algo.values()) {
            putService(new SkbService(this, "Signature", algo.name()));
        }
        for (SkbKeyAgreementSpi.Algo algo : SkbKeyAgreementSpi.Algo.values()) {
            putService(new SkbService(this, "KeyAgreement", algo.name()));
        }
        for (SkbKeyFactorySpi.Algo algo : SkbKeyFactorySpi.Algo.values()) {
            putService(new SkbService(this, "KeyFactory", algo.name()));
        }
        for (SkbSecretKeyFactorySpi.Algo algo : SkbSecretKeyFactorySpi.Algo.values()) {
            putService(new SkbService(this, "SecretKeyFactory", algo.name()));
        }
        for (SkbKeyGeneratorSpi.Algo algo : SkbKeyGeneratorSpi.Algo.values()) {
            putService(new SkbService(this, "KeyGenerator", algo.name()));
        }
        for (SkbKeyPairGeneratorSpi.Algo algo : SkbKeyPairGeneratorSpi.Algo.values()) {
            putService(new SkbService(this, "KeyPairGenerator", algo.name()));
        }
    }

    /** Builds the SPI of its type with the algorithm name, as the SPI constructors take it. */
    private static final class SkbService extends Provider.Service {
        SkbService(Provider provider, String type, String algorithm) {
            // Aliases and attributes are null, so JCA cannot filter these services by key class or
            // mode and matches on the name alone.
            super(provider, type, algorithm, SkbService.class.getName(), null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            // This is the name as registered, so the SPI gets the constant's exact case even when
            // the caller asked in another case.
            String algorithm = getAlgorithm();
            switch (getType()) {
                case "Cipher":
                    return new SkbCipherSpi(algorithm);
                case "Signature":
                    return new SkbSignatureSpi(algorithm);
                case "KeyAgreement":
                    return new SkbKeyAgreementSpi(algorithm);
                case "KeyFactory":
                    return new SkbKeyFactorySpi(algorithm);
                case "SecretKeyFactory":
                    return new SkbSecretKeyFactorySpi(algorithm);
                case "KeyGenerator":
                    return new SkbKeyGeneratorSpi(algorithm);
                case "KeyPairGenerator":
                    return new SkbKeyPairGeneratorSpi(algorithm);
                // Every type the constructor registers has a case above, so this branch only
                // catches a type registered without a matching case.
                default:
                    throw new NoSuchAlgorithmException(getType() + "." + algorithm);
            }
        }
    }
}
