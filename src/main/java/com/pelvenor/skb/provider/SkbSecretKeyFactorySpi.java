/*
 * Secret key factory that turns key specs and foreign RAW keys into SkbSecretKey objects, and
 * turns SkbSecretKey objects back into SkbExportedKeySpec. Each instance is bound to one Algo at
 * construction. Spec and key algorithm names are checked against that Algo, while DES and DESede
 * specs are matched by spec type instead. Plain key bytes from SecretKeySpec, DESKeySpec,
 * DESedeKeySpec or a foreign RAW key all go through generateSecretKeyFromPlain. Exported specs are
 * rebuilt from their exported bytes.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.Cipher;
import com.pelvenor.skb.Engine;
import com.pelvenor.skb.SecureData;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class SkbSecretKeyFactorySpi extends SecretKeyFactorySpi {

    /**
     * Only key material in this format is accepted from SecretKeySpec and foreign keys.
     */
    static final String SECRET_KEY_FORMAT = "RAW";

    enum Algo {
        AES,
        DES,
        DESEDE,
        HMACSHA1,
        HMACSHA224,
        HMACSHA256,
        HMACSHA384,
        HMACSHA512,
        HMACMD5,
    }

    /**
     * Fixed at construction; key and spec algorithm names are compared with it.
     */
    private final Algo algorithm;

    SkbSecretKeyFactorySpi(String algorithm) {
        SkbIntegrity.selfIntegrityChecking();
        // Algo.valueOf throws IllegalArgumentException for a name outside Algo, so unsupported
        // algorithms fail here. Upper-casing makes the match case-insensitive, e.g. "HmacSHA256"
        // becomes HMACSHA256.
        this.algorithm = Algo.valueOf(algorithm.toUpperCase());
    }

    /**
     * Accepts only a name that upper-cases to this factory's Algo. A null name or a name outside
     * Algo makes the lookup throw, which is swallowed so that it ends in the same
     * InvalidKeySpecException as a mismatch.
     */
    private void checkKeySpecAlgorithm(String algorithm) throws InvalidKeySpecException {
        boolean validAlgorithm = false;
        try {
            validAlgorithm = (this.algorithm == Algo.valueOf(algorithm.toUpperCase()));
        } catch (Exception e) {
            // unknown algorithm names are rejected below
        }
        if (!validAlgorithm) {
            throw new InvalidKeySpecException("Unsupported key algorithm: " + algorithm);
        }
    }

    /**
     * Wraps the plain bytes into SecureData using SKB_CIPHER_ALGORITHM_NULL and null for the last
     * two arguments, then names the key with the given algorithm. Any engine failure becomes
     * InvalidKeySpecException with the cause kept.
     */
    private SecretKey generateSecretKeyFromPlain(String algorithm, byte[] plainKey) throws InvalidKeySpecException {
        SecretKey secretKey;
        try {
            SecureData secureData = Engine.createDataFromWrapped(plainKey,
                    SecureData.DataType.SKB_DATA_TYPE_BYTES,
                    SecureData.DataFormat.SKB_DATA_FORMAT_RAW,
                    Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NULL,
                    null,
                    null
            );
            secretKey = new SkbSecretKey(algorithm, secureData);

        } catch (Exception e) {
            throw new InvalidKeySpecException("Failed to import secret key", e);
        }
        return secretKey;
    }

    @Override
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        SecretKey secretKey;
        if (keySpec instanceof SkbExportedKeySpec) {
            // The algorithm check runs inside the try, so a mismatch is rewrapped under the
            // generic import message.
            try {
                SkbExportedKeySpec sks = (SkbExportedKeySpec) keySpec;
                checkKeySpecAlgorithm(sks.getAlgorithm());
                secretKey = new SkbSecretKey(sks.getAlgorithm(), sks.getEncoded());
            } catch (Exception e) {
                throw new InvalidKeySpecException("Failed to import secret key", e);
            }

        } else if (keySpec instanceof SecretKeySpec) {
            SecretKeySpec secretKeySpec = (SecretKeySpec) keySpec;
            if (!SECRET_KEY_FORMAT.equals(secretKeySpec.getFormat())) {
                throw new InvalidKeySpecException("Unsupported SecretKeySpec format: " + secretKeySpec.getFormat());
            }
            checkKeySpecAlgorithm(secretKeySpec.getAlgorithm());
            // The key is named by the Algo constant, e.g. HMACSHA256, not by the spec's own
            // spelling.
            secretKey = generateSecretKeyFromPlain(this.algorithm.toString(), secretKeySpec.getEncoded());

        } else if ((this.algorithm == Algo.DES) && (keySpec instanceof DESKeySpec)) {
            DESKeySpec desKeySpec = (DESKeySpec) keySpec;
            secretKey = generateSecretKeyFromPlain(this.algorithm.toString(), desKeySpec.getKey());

        } else if ((this.algorithm == Algo.DESEDE) && (keySpec instanceof DESedeKeySpec)) {
            DESedeKeySpec desedeKeySpec = (DESedeKeySpec) keySpec;
            secretKey = generateSecretKeyFromPlain(this.algorithm.toString(), desedeKeySpec.getKey());

        } else {
            throw new InvalidKeySpecException("Unsupported keySpec: " + keySpec.getClass());
        }
        return secretKey;
    }

    @Override
    protected KeySpec engineGetKeySpec(SecretKey secretKey, Class cls) throws InvalidKeySpecException {
        // Only export to SkbExportedKeySpec from an SkbSecretKey is supported, and the key's
        // algorithm must match this factory, e.g. an AES key is refused by an HmacSHA256 factory.
        if (!SkbExportedKeySpec.class.equals(cls) || !(secretKey instanceof SkbSecretKey)) {
            throw new InvalidKeySpecException("Cannot convert key " + secretKey.getClass() + " to key spec " + cls);
        }
        checkKeySpecAlgorithm(secretKey.getAlgorithm());
        try {
            // The exported bytes can be fed back through engineGenerateSecret's SkbExportedKeySpec
            // branch.
            byte[] exported = ((SkbSecretKey) secretKey).exportKey();
            return new SkbExportedKeySpec(secretKey.getAlgorithm(), exported);
        } catch (Exception e) {
            throw new InvalidKeySpecException("Failed to export key", e);
        }
    }

    @Override
    protected SecretKey engineTranslateKey(SecretKey secretKey) throws InvalidKeyException {
        // SkbSecretKey instances and null are returned unchanged, without an algorithm check.
        // Other keys must be RAW, compared here ignoring case, and must expose their encoded
        // bytes.
        if (secretKey != null && !(secretKey instanceof SkbSecretKey)) {
            if (!SECRET_KEY_FORMAT.equalsIgnoreCase(secretKey.getFormat())) {
                throw new InvalidKeyException("Unsupported key format: " + secretKey.getFormat());
            }
            byte[] plain = secretKey.getEncoded();
            if (plain == null) {
                throw new InvalidKeyException("Key does not export encoding: " + secretKey.getClass());
            }
            try {
                checkKeySpecAlgorithm(secretKey.getAlgorithm());
                // Unlike the SecretKeySpec path, the new key keeps the foreign key's own algorithm
                // spelling.
                secretKey = generateSecretKeyFromPlain(secretKey.getAlgorithm(), plain);
            } catch (Exception e) {
                // An algorithm mismatch or an import failure is surfaced as InvalidKeyException.
                throw new InvalidKeyException(e);
            }
        }
        return secretKey;
    }
}
