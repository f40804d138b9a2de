package com.pelvenor.skb;

import com.pelvenor.skb.parameters.AesUnwrapParameters;
import com.pelvenor.skb.parameters.AesWrapParameters;
import com.pelvenor.skb.parameters.CipherParameters;
import com.pelvenor.skb.parameters.DerivationParameters;
import com.pelvenor.skb.parameters.EccCurves;
import com.pelvenor.skb.parameters.EccParameters;
import com.pelvenor.skb.parameters.ExportParameters;
import com.pelvenor.skb.parameters.GenerateParameters;
import com.pelvenor.skb.parameters.KeyAgreementParameters;
import com.pelvenor.skb.parameters.PrimeDhParameters;
import com.pelvenor.skb.parameters.RawBytesParameters;
import com.pelvenor.skb.parameters.RsaPssParameters;
import com.pelvenor.skb.parameters.SignTransformParametersEx;
import com.pelvenor.skb.parameters.WrappingParameters;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the provider's native secure-key-box engine (a JNI library that is not in the
 * tree). It hands out the wrapper objects the provider uses (SecureData, Cipher, Transform,
 * KeyAgreement) as subclasses whose methods do the work with the JDK's own crypto providers;
 * key material stays inside those objects. Persistent exports are a plain tagged encoding.
 */
public final class Engine {

    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte EXPORT_MAGIC = 0x5B;

    private Engine() {
    }

    public static byte[] getRandomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static SecureData generateSecureData(SecureData.DataType type, GenerateParameters parameters) throws Exception {
        if (type == SecureData.DataType.SKB_DATA_TYPE_BYTES && parameters instanceof RawBytesParameters) {
            return new Data(type, getRandomBytes(((RawBytesParameters) parameters).getByteCount()), null);
        }
        if (type == SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY && parameters instanceof EccParameters) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(curveSpec((EccParameters) parameters), RANDOM);
            return new Data(type, null, generator.generateKeyPair().getPrivate());
        }
        throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
    }

    public static SecureData createDataFromExported(byte[] exported) throws Exception {
        if (exported == null || exported.length < 2 || exported[0] != EXPORT_MAGIC) {
            throw new SkbException(SkbException.ERROR_INVALID_EXPORT_KEY);
        }
        SecureData.DataType type = SecureData.DataType.values()[exported[1]];
        return importPlain(type, Arrays.copyOfRange(exported, 2, exported.length));
    }

    public static SecureData createDataFromWrapped(byte[] wrapped, SecureData.DataType type, SecureData.DataFormat format,
                                                   Cipher.CipherAlgorithm algorithm, WrappingParameters parameters,
                                                   SecureData unwrappingKey) throws Exception {
        byte[] plain;
        if (algorithm == Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NULL) {
            plain = wrapped;
        } else {
            javax.crypto.Cipher cipher;
            Data key = (Data) unwrappingKey;
            if (algorithm == Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES) {
                cipher = javax.crypto.Cipher.getInstance("AESWrap");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key.bytes, "AES"));
                plain = cipher.doFinal(wrapped);
            } else if (isCbc(algorithm) && parameters instanceof AesUnwrapParameters) {
                boolean xmlenc = ((AesUnwrapParameters) parameters).getPadding() == Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC;
                cipher = javax.crypto.Cipher.getInstance(xmlenc ? "AES/CBC/ISO10126Padding" : "AES/CBC/NoPadding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key.bytes, "AES"),
                        new IvParameterSpec(wrapped, 0, 16));
                plain = cipher.doFinal(wrapped, 16, wrapped.length - 16);
            } else {
                cipher = jdkCipher(algorithm, key);
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key.javaKey(algorithm));
                plain = cipher.doFinal(wrapped);
            }
        }
        if (type == SecureData.DataType.SKB_DATA_TYPE_BYTES && format == SecureData.DataFormat.SKB_DATA_FORMAT_RAW
                || type == SecureData.DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY && format == SecureData.DataFormat.SKB_DATA_FORMAT_PKCS8
                || type == SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY && format == SecureData.DataFormat.SKB_DATA_FORMAT_ECC_BINARY) {
            return importPlain(type, plain);
        }
        throw new SkbException(SkbException.ERROR_INVALID_FORMAT);
    }

    public static Cipher createCipher(Cipher.CipherAlgorithm algorithm, Cipher.CipherDirection direction, int flags,
                                      CipherParameters parameters, SecureData key) throws Exception {
        return new JdkCipher(algorithm, direction, (Data) key);
    }

    public static Transform createTransform(Transform.TransformType type, SignTransformParametersEx parameters) throws Exception {
        if (type != Transform.TransformType.SKB_TRANSFORM_TYPE_SIGN) {
            throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
        }
        return new SignTransform(parameters);
    }

    public static KeyAgreement createKeyAgreement(KeyAgreement.KeyAgreementAlgorithm algorithm,
                                                  KeyAgreementParameters parameters) throws Exception {
        if (algorithm == KeyAgreement.KeyAgreementAlgorithm.SKB_KEY_AGREEMENT_ALGORITHM_ECDH && parameters instanceof EccParameters) {
            ECParameterSpec spec = curveSpec((EccParameters) parameters);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(spec, RANDOM);
            return new JdkKeyAgreement("ECDH", generator.generateKeyPair(), spec, null);
        }
        if (algorithm == KeyAgreement.KeyAgreementAlgorithm.SKB_KEY_AGREEMENT_ALGORITHM_PRIME_DH && parameters instanceof PrimeDhParameters) {
            PrimeDhParameters dh = (PrimeDhParameters) parameters;
            DHParameterSpec spec = new DHParameterSpec(dh.getPrime(), dh.getGenerator());
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
            generator.initialize(spec, RANDOM);
            return new JdkKeyAgreement("DH", generator.generateKeyPair(), null, spec);
        }
        throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
    }

    // ---- helpers ----

    private static boolean isCbc(Cipher.CipherAlgorithm a) {
        return a.name().endsWith("_CBC");
    }

    static ECParameterSpec curveSpec(EccParameters parameters) throws Exception {
        if (parameters.getCurve() == EccCurves.Curve.SKB_ECC_CURVE_CUSTOM) {
            return parameters.getEccCurveParameters().getSpec();
        }
        String bits = parameters.getCurve().name().substring("SKB_ECC_CURVE_SECP_R1_".length());
        return namedCurve(Integer.parseInt(bits));
    }

    static ECParameterSpec namedCurve(int bits) throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec("secp" + bits + "r1"));
        return params.getParameterSpec(ECParameterSpec.class);
    }

    static int fieldBytes(ECParameterSpec spec) {
        return (spec.getCurve().getField().getFieldSize() + 7) / 8;
    }

    static byte[] fixed(BigInteger value, int size) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[size];
        int n = Math.min(raw.length, size);
        System.arraycopy(raw, raw.length - n, out, size - n, n);
        return out;
    }

    private static SecureData importPlain(SecureData.DataType type, byte[] plain) throws Exception {
        switch (type) {
            case SKB_DATA_TYPE_BYTES:
                return new Data(type, plain.clone(), null);
            case SKB_DATA_TYPE_RSA_PRIVATE_KEY:
                return new Data(type, null, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(plain)));
            case SKB_DATA_TYPE_ECC_PRIVATE_KEY: {
                int bits = ByteBuffer.wrap(plain, 0, 4).getInt();
                ECParameterSpec spec = namedCurve(bits);
                BigInteger s = new BigInteger(1, Arrays.copyOfRange(plain, 4, plain.length));
                return new Data(type, null, KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(s, spec)));
            }
            default:
                throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
        }
    }

    private static javax.crypto.Cipher jdkCipher(Cipher.CipherAlgorithm algorithm, Data key) throws Exception {
        String name = algorithm.name().substring("SKB_CIPHER_ALGORITHM_".length());
        String transformation;
        if (name.startsWith("AES_")) {
            transformation = "AES/" + name.substring(name.lastIndexOf('_') + 1) + "/NoPadding";
        } else if (name.startsWith("TRIPLE_DES_")) {
            transformation = "DESede/" + name.substring(11) + "/NoPadding";
        } else if (name.startsWith("DES_")) {
            transformation = "DES/" + name.substring(4) + "/NoPadding";
        } else if (name.equals("RSA")) {
            transformation = "RSA/ECB/NoPadding";
        } else if (name.equals("RSA_1_5")) {
            transformation = "RSA/ECB/PKCS1Padding";
        } else if (name.equals("RSA_OAEP")) {
            transformation = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
        } else if (name.startsWith("RSA_OAEP_")) {
            String digest = name.substring(9);
            transformation = "RSA/ECB/OAEPWith" + (digest.equals("MD5") ? "MD5" : "SHA-" + digest.substring(3)) + "AndMGF1Padding";
        } else {
            throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
        }
        return javax.crypto.Cipher.getInstance(transformation);
    }

    /** Secure data held by the stand-in: raw bytes or a private key. */
    static final class Data extends SecureData {
        final SecureData.DataType type;
        final byte[] bytes;
        final PrivateKey privateKey;

        Data(SecureData.DataType type, byte[] bytes, PrivateKey privateKey) {
            super(HANDLES.getAndIncrement());
            this.type = type;
            this.bytes = bytes;
            this.privateKey = privateKey;
        }

        java.security.Key javaKey(Cipher.CipherAlgorithm algorithm) {
            if (privateKey != null) {
                return privateKey;
            }
            String name = algorithm.name();
            return new SecretKeySpec(bytes, name.contains("TRIPLE_DES") ? "DESede" : name.contains("DES") ? "DES" : "AES");
        }

        byte[] plain() {
            if (type == SecureData.DataType.SKB_DATA_TYPE_BYTES) {
                return bytes.clone();
            }
            if (privateKey instanceof ECPrivateKey) {
                ECParameterSpec spec = ((ECPrivateKey) privateKey).getParams();
                return ByteBuffer.allocate(4 + fieldBytes(spec)).putInt(spec.getCurve().getField().getFieldSize())
                        .put(fixed(((ECPrivateKey) privateKey).getS(), fieldBytes(spec))).array();
            }
            return privateKey.getEncoded();
        }

        @Override
        public SecureData.DataInfo getInfo() {
            SecureData.DataInfo info = new SecureData.DataInfo();
            info.type = type;
            if (bytes != null) {
                info.size = bytes.length;
            } else if (privateKey instanceof RSAPrivateKey) {
                info.size = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
            } else {
                info.size = fieldBytes(((ECPrivateKey) privateKey).getParams());
            }
            return info;
        }

        @Override
        public byte[] getPublicKey(SecureData.DataFormat format, GenerateParameters parameters) throws Exception {
            if (!(privateKey instanceof ECPrivateKey) || format != SecureData.DataFormat.SKB_DATA_FORMAT_ECC_BINARY) {
                throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
            }
            ECParameterSpec spec = ((ECPrivateKey) privateKey).getParams();
            ECPoint w = multiply(spec.getGenerator(), ((ECPrivateKey) privateKey).getS(), spec.getCurve());
            int size = fieldBytes(spec);
            byte[] out = new byte[2 * size];
            System.arraycopy(fixed(w.getAffineX(), size), 0, out, 0, size);
            System.arraycopy(fixed(w.getAffineY(), size), 0, out, size, size);
            return out;
        }

        @Override
        public SecureData derive(SecureData.DerivationAlgorithm algorithm, DerivationParameters derivation) throws Exception {
            if (algorithm == SecureData.DerivationAlgorithm.SKB_DERIVATION_ALGORITHM_SLICE && bytes != null
                    && derivation instanceof RawBytesParameters
                    && ((RawBytesParameters) derivation).getByteCount() <= bytes.length) {
                return new Data(type, Arrays.copyOf(bytes, ((RawBytesParameters) derivation).getByteCount()), null);
            }
            throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
        }

        @Override
        public byte[] export(SecureData.ExportTarget target, ExportParameters parameters) throws Exception {
            if (target == SecureData.ExportTarget.SKB_EXPORT_TARGET_PERSISTENT) {
                byte[] plain = plain();
                byte[] out = new byte[plain.length + 2];
                out[0] = EXPORT_MAGIC;
                out[1] = (byte) type.ordinal();
                System.arraycopy(plain, 0, out, 2, plain.length);
                return out;
            }
            throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
        }

        @Override
        public byte[] wrap(Cipher.CipherAlgorithm algorithm, WrappingParameters parameters, SecureData wrappingKey) throws Exception {
            Data key = (Data) wrappingKey;
            if (!isCbc(algorithm) || key.bytes == null) {
                throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
            }
            byte[] iv = parameters instanceof AesWrapParameters ? ((AesWrapParameters) parameters).getIv() : new byte[16];
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/ISO10126Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key.bytes, "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv);
            out.write(cipher.doFinal(plain()));
            return out.toByteArray();
        }

        @Override
        protected void finalize() {
        }
    }

    /** Point multiplication on a prime curve in affine coordinates (double and add). */
    static ECPoint multiply(ECPoint point, BigInteger k, EllipticCurve curve) {
        ECPoint result = ECPoint.POINT_INFINITY;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = add(result, result, curve);
            if (k.testBit(i)) {
                result = add(result, point, curve);
            }
        }
        return result;
    }

    private static ECPoint add(ECPoint a, ECPoint b, EllipticCurve curve) {
        if (a.equals(ECPoint.POINT_INFINITY)) {
            return b;
        }
        if (b.equals(ECPoint.POINT_INFINITY)) {
            return a;
        }
        BigInteger p = ((ECFieldFp) curve.getField()).getP();
        BigInteger lambda;
        if (a.getAffineX().equals(b.getAffineX())) {
            if (a.getAffineY().add(b.getAffineY()).mod(p).signum() == 0) {
                return ECPoint.POINT_INFINITY;
            }
            BigInteger x = a.getAffineX();
            lambda = x.multiply(x).multiply(BigInteger.valueOf(3)).add(curve.getA())
                    .multiply(a.getAffineY().shiftLeft(1).modInverse(p)).mod(p);
        } else {
            lambda = b.getAffineY().subtract(a.getAffineY())
                    .multiply(b.getAffineX().subtract(a.getAffineX()).modInverse(p)).mod(p);
        }
        BigInteger x3 = lambda.multiply(lambda).subtract(a.getAffineX()).subtract(b.getAffineX()).mod(p);
        BigInteger y3 = lambda.multiply(a.getAffineX().subtract(x3)).subtract(a.getAffineY()).mod(p);
        return new ECPoint(x3, y3);
    }

    /** One-shot cipher over a key held in secure data. */
    static final class JdkCipher extends Cipher {
        private final Cipher.CipherAlgorithm algorithm;
        private final Cipher.CipherDirection direction;
        private final Data key;

        JdkCipher(Cipher.CipherAlgorithm algorithm, Cipher.CipherDirection direction, Data key) throws Exception {
            super(HANDLES.getAndIncrement());
            jdkCipher(algorithm, key);
            this.algorithm = algorithm;
            this.direction = direction;
            this.key = key;
        }

        /** Processes input[offset, offset+size) with the IV into output at outputOffset. */
        @Override
        public int processBuffer(byte[] input, int offset, int size, byte[] iv, byte[] output, int outputOffset) throws Exception {
            javax.crypto.Cipher cipher = jdkCipher(algorithm, key);
            int mode = direction == Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT
                    ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
            if (iv != null && !algorithm.name().contains("ECB") && !algorithm.name().contains("RSA")) {
                cipher.init(mode, key.javaKey(algorithm), new IvParameterSpec(iv));
            } else {
                cipher.init(mode, key.javaKey(algorithm));
            }
            return cipher.doFinal(input, offset, size, output, outputOffset);
        }

        @Override
        protected void finalize() {
        }
    }

    /** Sign transform: collects the input and signs it with the JDK. */
    static final class SignTransform extends Transform {
        private final SignTransformParametersEx parameters;
        private final ByteArrayOutputStream input = new ByteArrayOutputStream();
        private byte[] output;

        SignTransform(SignTransformParametersEx parameters) throws Exception {
            super(HANDLES.getAndIncrement());
            this.parameters = parameters;
            signature();
        }

        private Signature signature() throws Exception {
            String name = parameters.getAlgorithm().name().substring("SKB_SIGNATURE_ALGORITHM_".length());
            Signature signature;
            if (name.startsWith("RSA_PSS_")) {
                String digest = digestName(name.substring(8).replace("_EX", ""));
                RsaPssParameters pss = (RsaPssParameters) parameters.getExtension();
                String mgf = pss.getMgfDigest() == null ? digest : digestName(pss.getMgfDigest().name().substring(21));
                signature = Signature.getInstance("RSASSA-PSS");
                signature.setParameter(new PSSParameterSpec(digest, "MGF1", new MGF1ParameterSpec(mgf), pss.getSaltLength(), 1));
            } else if (name.startsWith("RSA")) {
                signature = Signature.getInstance((name.equals("RSA") ? "NONE" : name.substring(4)) + "withRSA");
            } else if (name.startsWith("ECDSA")) {
                signature = Signature.getInstance((name.equals("ECDSA") ? "NONE" : name.substring(6)) + "withECDSAinP1363Format");
            } else {
                throw new SkbException(SkbException.ERROR_NOT_SUPPORTED);
            }
            signature.initSign(((Data) parameters.getKey()).privateKey);
            return signature;
        }

        private static String digestName(String name) {
            return name.equals("MD5") ? "MD5" : "SHA-" + name.substring(3);
        }

        @Override
        public void addBytes(byte[] buffer) {
            input.write(buffer, 0, buffer.length);
        }

        @Override
        public void addBytes(byte[] buffer, int offset, int size) {
            input.write(buffer, offset, size);
        }

        /** With a null buffer, returns the output size; otherwise fills the buffer. */
        @Override
        public int getOutput(byte[] buffer) throws Exception {
            if (output == null) {
                Signature signature = signature();
                signature.update(input.toByteArray());
                output = signature.sign();
            }
            if (buffer != null) {
                if (buffer.length < output.length) {
                    throw new SkbException(SkbException.ERROR_BUFFER_TOO_SMALL);
                }
                System.arraycopy(output, 0, buffer, 0, output.length);
            }
            return output.length;
        }

        @Override
        protected void finalize() {
        }
    }

    /** ECDH or prime DH agreement over a key pair the engine keeps. */
    static final class JdkKeyAgreement extends KeyAgreement {
        private final String algorithm;
        private final KeyPair keyPair;
        private final ECParameterSpec ecSpec;
        private final DHParameterSpec dhSpec;

        JdkKeyAgreement(String algorithm, KeyPair keyPair, ECParameterSpec ecSpec, DHParameterSpec dhSpec) {
            super(HANDLES.getAndIncrement());
            this.algorithm = algorithm;
            this.keyPair = keyPair;
            this.ecSpec = ecSpec;
            this.dhSpec = dhSpec;
        }

        /** EC: x then y, each of the field's byte size; DH: y in the prime's byte size. */
        @Override
        public byte[] getPublicKey() {
            if (ecSpec != null) {
                ECPoint w = ((java.security.interfaces.ECPublicKey) keyPair.getPublic()).getW();
                int size = fieldBytes(ecSpec);
                byte[] out = new byte[2 * size];
                System.arraycopy(fixed(w.getAffineX(), size), 0, out, 0, size);
                System.arraycopy(fixed(w.getAffineY(), size), 0, out, size, size);
                return out;
            }
            return fixed(((DHPublicKey) keyPair.getPublic()).getY(), (dhSpec.getP().bitLength() + 7) / 8);
        }

        @Override
        public SecureData computeSecret(byte[] peer, int secretSize) throws Exception {
            java.security.PublicKey peerKey;
            if (ecSpec != null) {
                int size = peer.length / 2;
                ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOf(peer, size)),
                        new BigInteger(1, Arrays.copyOfRange(peer, size, peer.length)));
                peerKey = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, ecSpec));
            } else {
                peerKey = KeyFactory.getInstance("DH").generatePublic(
                        new DHPublicKeySpec(new BigInteger(1, peer), dhSpec.getP(), dhSpec.getG()));
            }
            javax.crypto.KeyAgreement agreement = javax.crypto.KeyAgreement.getInstance(algorithm);
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(peerKey, true);
            byte[] secret = agreement.generateSecret();
            if (secretSize > 0 && secretSize < secret.length) {
                secret = Arrays.copyOf(secret, secretSize);
            }
            return new Data(SecureData.DataType.SKB_DATA_TYPE_BYTES, secret, null);
        }

        @Override
        protected void finalize() {
        }
    }
}
