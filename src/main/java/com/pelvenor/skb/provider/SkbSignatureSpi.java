/*
 * Sign-only signature engine that maps the requested algorithm to an SKB signature transform,
 * feeds it data through the update calls, and returns its output. engineInitSign must run first,
 * because it creates the transform that update and sign share; each init replaces that transform.
 * RSA-PSS transforms get RsaPssParameters built from the digest length. ECDSA takes its curve from
 * parameters set earlier or, failing that, from the private key's size. ECDSA output is re-encoded
 * as DER, and every verification call throws UnsupportedOperationException.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.Engine;
import com.pelvenor.skb.Transform;
import com.pelvenor.skb.parameters.EccParameters;
import com.pelvenor.skb.parameters.RsaPssParameters;
import com.pelvenor.skb.parameters.SignTransformParametersEx;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SkbSignatureSpi extends SignatureSpi {

    private enum DigestAlgo {
        NONE,
        SHA1,
        SHA224,
        SHA256,
        SHA384,
        SHA512,
        MD5
    }

    enum Algo {
        NONEWITHRSA,
        SHA1WITHRSA,
        SHA224WITHRSA,
        SHA256WITHRSA,
        SHA384WITHRSA,
        SHA512WITHRSA,
        MD5WITHRSA,

        SHA1WITHRSAANDMGF1,
        SHA224WITHRSAANDMGF1,
        SHA256WITHRSAANDMGF1,
        SHA384WITHRSAANDMGF1,
        SHA512WITHRSAANDMGF1,
        MD5WITHRSAANDMGF1,

        ECDSA,
        NONEWITHECDSA,
        SHA1WITHECDSA,
        SHA224WITHECDSA,
        SHA256WITHECDSA,
        SHA384WITHECDSA,
        SHA512WITHECDSA,
        MD5WITHECDSA,
    }

    /**
     * Algorithms that get an RsaPssParameters extension in engineInitSign.
     */
    private static final Set<SkbSignatureSpi.Algo> RSA_PSS_ALGS = new HashSet<>();

    /**
     * Algorithms that accept SkbEcParameterSpec, get EC parameters at init and have their output
     * DER-encoded.
     */
    private static final Set<SkbSignatureSpi.Algo> EC_ALGS = new HashSet<>();

    /**
     * Every Algo constant has an entry, so lookups here never return null; ECDSA uses the same
     * SHA-1 transform as SHA1WITHECDSA.
     */
    private static final Map<SkbSignatureSpi.Algo, Transform.SignatureAlgorithm> SKB_ALGORITHM_MAP = new HashMap<>();

    /**
     * Every Algo constant has an entry; NONE marks the algorithms that sign input without hashing
     * it first.
     */
    private static final Map<Algo, DigestAlgo> DIGEST_ALGORITHM_MAP = new HashMap<>();

    /**
     * Digest sizes in bytes, e.g. SHA256 gives 32. They are read only for RSA-PSS algorithms, and
     * none of those uses NONE.
     */
    private static final Map<DigestAlgo, Integer> DIGEST_LENGTH_MAP = new HashMap<>();

    static {
        RSA_PSS_ALGS.add(Algo.SHA1WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA224WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA256WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA384WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA512WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.MD5WITHRSAANDMGF1);

        EC_ALGS.add(Algo.ECDSA);
        EC_ALGS.add(Algo.NONEWITHECDSA);
        EC_ALGS.add(Algo.SHA1WITHECDSA);
        EC_ALGS.add(Algo.SHA224WITHECDSA);
        EC_ALGS.add(Algo.SHA256WITHECDSA);
        EC_ALGS.add(Algo.SHA384WITHECDSA);
        EC_ALGS.add(Algo.SHA512WITHECDSA);
        EC_ALGS.add(Algo.MD5WITHECDSA);

        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_MD5);

        SKB_ALGORITHM_MAP.put(Algo.NONEWITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA);
        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_MD5);

        SKB_ALGORITHM_MAP.put(Algo.ECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.NONEWITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA);
        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_MD5);

        DIGEST_ALGORITHM_MAP.put(Algo.NONEWITHRSA, DigestAlgo.NONE);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHRSA, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHRSA, DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHRSA, DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHRSA, DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHRSA, DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHRSA, DigestAlgo.MD5);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHRSAANDMGF1, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHRSAANDMGF1, DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHRSAANDMGF1, DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHRSAANDMGF1, DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHRSAANDMGF1, DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHRSAANDMGF1, DigestAlgo.MD5);
        DIGEST_ALGORITHM_MAP.put(Algo.ECDSA, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.NONEWITHECDSA, DigestAlgo.NONE);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHECDSA, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHECDSA, DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHECDSA, DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHECDSA, DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHECDSA, DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHECDSA, DigestAlgo.MD5);

        DIGEST_LENGTH_MAP.put(DigestAlgo.NONE, 0);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA1, 20);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA224, 28);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA256, 32);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA384, 48);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA512, 64);
        DIGEST_LENGTH_MAP.put(DigestAlgo.MD5, 16);
    }

    private final Algo algorithm;

    private final DigestAlgo digestAlgorithm;

    /**
     * Set only by engineSetParameter and kept across inits; while null, each EC init derives a
     * curve from the key size.
     */
    private EccParameters ecParams;

    /**
     * Null until engineInitSign succeeds, so update or sign before that ends in
     * SignatureException.
     */
    private Transform transform;


    SkbSignatureSpi(String algorithm) {
        SkbIntegrity.selfIntegrityChecking();
        // Locale.ROOT keeps upper-casing independent of the default locale, and a name outside
        // Algo throws IllegalArgumentException.
        this.algorithm = Algo.valueOf(algorithm.toUpperCase(Locale.ROOT));
        this.digestAlgorithm = DIGEST_ALGORITHM_MAP.get(this.algorithm);
    }


    @Override
    protected void engineSetParameter(AlgorithmParameterSpec parameters) throws InvalidAlgorithmParameterException {
        // Only an SkbEcParameterSpec on an EC algorithm is accepted, so null or any RSA case is
        // rejected. The stored parameters take effect at the next engineInitSign.
        if (EC_ALGS.contains(algorithm) && parameters instanceof SkbEcParameterSpec) {
            ecParams = ((SkbEcParameterSpec) parameters).getEccParameters();
        } else {
            throw new InvalidAlgorithmParameterException("Parameters not supported for algorithm: " + algorithm);
        }
    }

    @Override
    protected Object engineGetParameter(String param) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        // The transform signs with the key's SecureData, so other JCA private keys are refused
        // rather than converted.
        if (!(privateKey instanceof SkbPrivateKey)) {
            throw new InvalidKeyException("Unsupported private key class: " + privateKey.getClass());
        }

        // The parameters start with the mapped SKB algorithm and the key's SecureData;
        // algorithm-specific data is attached as an extension below.
        SignTransformParametersEx transformParameters = new SignTransformParametersEx(
                SKB_ALGORITHM_MAP.get(algorithm),
                ((SkbPrivateKey) privateKey).getSecureData(),
                null
        );
        if (RSA_PSS_ALGS.contains(algorithm)) {
            // The PSS extension receives the digest length in bytes, e.g. 32 for
            // SHA256WITHRSAANDMGF1.
            transformParameters.setExtension(new RsaPssParameters(DIGEST_LENGTH_MAP.get(digestAlgorithm), null));
        } else if (EC_ALGS.contains(algorithm)) {
            // Without explicit parameters, the curve is inferred from the key size for this init
            // only.
            EccParameters params = ecParams;
            if (params == null) {
                int keySize = ((SkbPrivateKey) privateKey).getSize();
                // A zero size leaves nothing to infer a curve from.
                if (keySize == 0) {
                    throw new InvalidKeyException("Failed to init signature: EC parameters not set");
                }
                // The size arrives in bytes and is turned into bits, e.g. 32 gives 256 and 48
                // gives 384. A P-521 key takes 66 bytes, or 528 bits, so that value is mapped back
                // to 521.
                keySize *= 8;
                if (keySize == 528) {
                    keySize = 521;
                }
                params = new SkbEcParameterSpec(keySize).getEccParameters();
            }
            transformParameters.setExtension(params);
        }
        try {
            // A failure here is thrown as RuntimeException, and any transform from an earlier init
            // stays in place.
            transform = Engine.createTransform(Transform.TransformType.SKB_TRANSFORM_TYPE_SIGN, transformParameters);
        } catch (Exception e) {
            throw new RuntimeException("Failed to init signature", e);
        }
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) {
        throw new UnsupportedOperationException("Verification not supported");
    }

    @Override
    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        try {
            // A single byte is passed as a one-element array.
            transform.addBytes(new byte[]{b});
        } catch (Exception e) {
            throw new SignatureException(e);
        }
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        try {
            transform.addBytes(b, off, len);
        } catch (Exception e) {
            throw new SignatureException(e);
        }
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        try {
            // getOutput(null) is used to learn the output length, which sizes the buffer for the
            // second call that fills it.
            int len = transform.getOutput(null);
            byte[] signature = new byte[len];
            transform.getOutput(signature);
            // ECDSA output is raw r followed by s and is converted to DER; RSA output is returned
            // as produced.
            if (EC_ALGS.contains(algorithm)) {
                signature = DerEncoder.encodeSignature(signature);
            }
            return signature;

        } catch (Exception e) {
            throw new SignatureException("Failed to sign data", e);
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) {
        throw new UnsupportedOperationException("Verification not supported");
    }


    /**
     * Converts a raw ECDSA signature, with r and s as equal halves, into DER form: SEQUENCE {
     * INTEGER r, INTEGER s }.
     */
    private static final class DerEncoder {

        /**
         * Returns the bytes of a DER length field plus its content. Short form gives len + 1, and
         * long form adds one byte per base-256 digit. E.g. 32 gives 33, 200 gives 202 (0x81 0xC8
         * plus 200), and 300 gives 303.
         */
        private static int getLenDER(int len) {
            int derLen = len + 1;
            if (len > 0x7f) {
                while (len > 0) {
                    len = len / 0x100;
                    ++derLen;
                }
            }
            return derLen;
        }

        /**
         * Writes the length field at pos and returns the position after it. E.g. for 300, factor
         * is 3, so it writes 0x82 0x01 0x2C. For 127, factor is 1 and the loop overwrites pos,
         * leaving the single byte 0x7F.
         */
        private static int copyLenToDER(byte[] der, int pos, int len) {
            if (len >= 0x7f) {
                int factor = getLenDER(len) - len;
                der[pos] = (byte) (0x80 + (factor - 1));
                // length bytes are written big-endian, from the last one back towards pos
                int i = pos + factor - 1;
                do {
                    der[i] = (byte) len;
                    len = len / 0x100;
                } while (--i > pos);
                pos += factor;
            } else {
                der[pos++] = (byte) len;
            }
            return pos;
        }

        static byte[] encodeSignature(byte[] signature) {
            int len = signature.length / 2;
            byte[] buffer = new byte[len];
            System.arraycopy(signature, 0, buffer, 0, len);
            // Each half is read as an unsigned magnitude. toByteArray then gives minimal
            // two's-complement bytes, adding a leading 0x00 when the top bit is set, as a DER
            // INTEGER requires.
            BigInteger r = new BigInteger(1, buffer);

            System.arraycopy(signature, len, buffer, 0, len);
            BigInteger s = new BigInteger(1, buffer);

            byte[] rb = r.toByteArray();
            byte[] sb = s.toByteArray();

            // The 2 covers both INTEGER tags, and each getLenDER covers that integer's length
            // field and bytes. E.g. for P-256 with both top bits set, rb and sb are 33 bytes each,
            // giving 34 + 2 + 34 = 70.
            int sequenceContentLen = getLenDER(rb.length) + 2 + getLenDER(sb.length);
            // Adds the SEQUENCE tag to the length field and content, e.g. 70 gives 72 bytes in
            // all.
            int sequenceLen = getLenDER(sequenceContentLen) + 1;

            byte[] der = new byte[sequenceLen];
            int pos = 0;

            der[pos++] = 0x30; /* sequence of */
            // For P-521 the content can exceed 127, e.g. 138, which gives the long-form length
            // 0x81 0x8A.
            pos = copyLenToDER(der, pos, sequenceContentLen);

            der[pos++] = 0x02;   /* integer */
            pos = copyLenToDER(der, pos, rb.length);
            System.arraycopy(rb, 0, der, pos, rb.length);
            pos += rb.length;

            der[pos++] = 0x02;   /* integer */
            pos = copyLenToDER(der, pos, sb.length);
            // No position update follows, since s fills the array to its end.
            System.arraycopy(sb, 0, der, pos, sb.length);

            return der;
        }
    }
}
