/*
 * Adapts the JCE CipherSpi contract to the SKB native library, so every key and cipher operation
 * goes through Engine, Cipher and SecureData handles rather than raw key bytes. The constructor
 * fixes the algorithm and takes default mode and padding from static tables, and engineSetMode and
 * engineSetPadding may override them before init. Each engineInit variant first sets the IV and
 * parameters, then calls init, which checks the key, maps the transformation to one SKB algorithm,
 * checks it against the operation mode, builds the native cipher for encrypt or decrypt, and fills
 * in a random IV. engineDoFinal, engineWrap and engineUnwrap all use the key, SKB algorithm and IV
 * stored at init, so init must run before any of them.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.Cipher;
import com.pelvenor.skb.Engine;
import com.pelvenor.skb.SecureData;
import com.pelvenor.skb.parameters.AesUnwrapParameters;
import com.pelvenor.skb.parameters.AesWrapParameters;
import com.pelvenor.skb.parameters.CipherParameters;
import com.pelvenor.skb.parameters.WrappingParameters;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds per-instance state between init and the final operation, so each instance serves one
 * operation at a time.
 */
final class SkbCipherSpi extends CipherSpi {

    /**
     * Only these algorithms take an IV from init parameters or get a random IV generated for them.
     */
    private static final Set<Algo> BLOCK_CIPHERS = new HashSet<>(Arrays.asList(Algo.AES, Algo.DES, Algo.DESEDE));
    /**
     * CBC and CTR are the only modes that need an IV; ECB, NONE and CMLA never read it.
     */
    private static final Set<Mode> MODES_WITH_IV = new HashSet<>(Arrays.asList(Mode.CBC, Mode.CTR));
    /**
     * Used by the constructor when the transformation names only the algorithm; for example "RSA"
     * starts as NONE with PKCS1PADDING, which setSkbAlgorithm maps to RSA_1_5.
     */
    private static final Map<Algo, Mode> DEFAULT_MODE_MAP = new HashMap<>();
    private static final Map<Algo, Pad> DEFAULT_PADDING_MAP = new HashMap<>();

    /**
     * Key sizes in bits; setSkbAlgorithm gets them from SkbSecureKey.getSize() in bytes times 8.
     */
    private static final List<Integer> AES_KEY_SIZES;
    /**
     * Keyed first by mode and then by key bits; for example CBC with a 24-byte key gives 192 and
     * so AES_192_CBC.
     */
    private static final Map<Mode, Map<Integer, Cipher.CipherAlgorithm>> AES_SKB_ALGORITHM_MAP;

    static {
        DEFAULT_MODE_MAP.put(Algo.AES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DESEDE, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.ECCELGAMAL, Mode.NONE);
        DEFAULT_MODE_MAP.put(Algo.RSA, Mode.NONE);
        DEFAULT_MODE_MAP.put(Algo.AESWRAP, Mode.NONE);

        DEFAULT_PADDING_MAP.put(Algo.AES, Pad.PKCS5PADDING);
        DEFAULT_PADDING_MAP.put(Algo.DES, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.DESEDE, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.ECCELGAMAL, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.RSA, Pad.PKCS1PADDING);
        DEFAULT_PADDING_MAP.put(Algo.AESWRAP, Pad.NOPADDING);
        
        AES_KEY_SIZES = Arrays.asList(128, 192, 256);

        AES_SKB_ALGORITHM_MAP = new HashMap<>();

        final Map<Integer, Cipher.CipherAlgorithm> ecb = new HashMap<>();
        ecb.put(128, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_ECB);
        ecb.put(192, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_ECB);
        ecb.put(256, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_ECB);

        final Map<Integer, Cipher.CipherAlgorithm> cbc = new HashMap<>();
        cbc.put(128, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CBC);
        cbc.put(192, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CBC);
        cbc.put(256, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CBC);

        final Map<Integer, Cipher.CipherAlgorithm> ctr = new HashMap<>();
        ctr.put(128, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CTR);
        ctr.put(192, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CTR);
        ctr.put(256, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CTR);

        AES_SKB_ALGORITHM_MAP.put(Mode.ECB, ecb);
        AES_SKB_ALGORITHM_MAP.put(Mode.CBC, cbc);
        AES_SKB_ALGORITHM_MAP.put(Mode.CTR, ctr);
    }

    /**
     * Mode and padding stay open to change until init, which reads them to pick skbAlgorithm and
     * to decide whether an IV is needed.
     */
    private Mode mode;
    private Pad padding;

    /**
     * Fixed at construction, so the block size set for a given algorithm never changes over the
     * life of the instance.
     */
    private final Algo algorithm;

    // SKB specific
    private Cipher.CipherAlgorithm skbAlgorithm;
    /**
     * Set only when an SkbEcParameterSpec is passed to init; it reaches the native cipher and, for
     * ECCELGAMAL, the unwrap call.
     */
    private CipherParameters skbParameters;
    /**
     * The key from the last init; the wrap, unwrap and output-size methods all read it.
     */
    private SkbSecureKey key;
    /**
     * Built only for ENCRYPT_MODE and DECRYPT_MODE; engineDoFinal relies on it.
     */
    private Cipher cipher;
    /**
     * Set to 16 for AES and 8 for DES or DESEDE; for the other algorithms it stays 0.
     */
    private int blockSize;
    /**
     * Holds one of the javax.crypto.Cipher mode constants given to the last init.
     */
    private int opmode;

    // IV
    private byte[] iv;
    
    /**
     * Kept only by the AlgorithmParameters form of engineInit and returned as is by
     * engineGetParameters.
     */
    private AlgorithmParameters params;

    SkbCipherSpi(String algorithmName) {
        // Runs on every construction, before any field is set.
        SkbIntegrity.selfIntegrityChecking();

        this.skbAlgorithm = null;
        this.skbParameters = null;

        // The name must match an Algo constant after upper-casing; any other name makes valueOf
        // throw IllegalArgumentException out of the constructor.
        this.algorithm = Algo.valueOf(algorithmName.toUpperCase());

        this.mode = DEFAULT_MODE_MAP.get(algorithm);
        this.padding = DEFAULT_PADDING_MAP.get(algorithm);
    }

    @Override
    protected final void engineSetMode(String modeName) throws NoSuchAlgorithmException {
        try {
            // Any failure of valueOf, whether the name is unknown or null, is reported as
            // NoSuchAlgorithmException; "cbc", for example, becomes CBC.
            mode = Mode.valueOf(modeName.toUpperCase());
        } catch (Exception e) {
            throw new NoSuchAlgorithmException("Unsupported cipher mode: " + modeName);
        }
    }

    @Override
    protected final void engineSetPadding(String paddingName) throws NoSuchPaddingException {
        try {
            // Matches the JCE padding name with case ignored, so "PKCS5Padding" becomes
            // PKCS5PADDING; the locale is fixed so the upper-casing does not change with the
            // platform.
            padding = Pad.valueOf(paddingName.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            throw new NoSuchPaddingException("Unsupported cipher padding: " + paddingName);
        }
    }

    /**
     * Builds the text used only in error messages, such as "AES/CBC/NOPADDING".
     */
    private String getTransformation() {
        return String.format("%s/%s/%s", algorithm, mode, padding);
    }

    /**
     * Picks the single SKB algorithm for the current algorithm, mode, padding and key, and throws
     * NoSuchAlgorithmException when no branch matches. It must run after key is set, because the
     * AES path reads the key size. Example: AES/CTR/NoPadding with a 32-byte key gives 256 bits
     * and so AES_256_CTR.
     */
    private void setSkbAlgorithm() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        skbAlgorithm = null;
        switch (algorithm) {
            case AES:
                blockSize = 16;
                if (AES_SKB_ALGORITHM_MAP.containsKey(mode)) {
                    // AES in ECB, CBC or CTR accepts only NOPADDING, or ISO10126PADDING with CBC,
                    // so the default PKCS5PADDING throws here unless a padding is set first.
                    if (padding != Pad.NOPADDING && !(mode == Mode.CBC && padding == Pad.ISO10126PADDING)) {
                        throw new NoSuchPaddingException("Unsupported padding for AES transformation: " + getTransformation());
                    }
                    // A 20-byte key gives 160 bits, which is not in the list, so it is rejected
                    // here before the map lookup.
                    final int keySizeBits = key.getSize() * 8;
                    if (!AES_KEY_SIZES.contains(keySizeBits)) {
                        throw new InvalidKeyException("Invalid AES key size: " + keySizeBits);
                    }
                    skbAlgorithm = AES_SKB_ALGORITHM_MAP.get(mode).get(keySizeBits);
                } else if (mode == Mode.CMLA && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_CMLA;
                }
                break;

            case DES:
                blockSize = 8;

                if (mode == Mode.ECB && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_ECB;
                } else if (mode == Mode.CBC && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_CBC;
                }
                break;

            case DESEDE:
                blockSize = 8;

                if (mode == Mode.ECB && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB;
                } else if (mode == Mode.CBC && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC;
                }
                break;

            case RSA:
                if (mode == Mode.CMLA && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA;
                } else if (mode == Mode.NONE || mode == Mode.ECB) {
                   if (padding == Pad.NOPADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA;
                    } else if (padding == Pad.PKCS1PADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_1_5;
                    } else if (padding == Pad.OAEPWITHMD5ANDMGF1PADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5;
                    } else if (padding == Pad.OAEPWITHSHA1ANDMGF1PADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP;
                    } else if (padding == Pad.OAEPWITHSHA224ANDMGF1PADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224;
                    } else if (padding == Pad.OAEPWITHSHA256ANDMGF1PADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256;
                    } else if (padding == Pad.OAEPWITHSHA384ANDMGF1PADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384;
                    } else if (padding == Pad.OAEPWITHSHA512ANDMGF1PADDING) {
                        skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512;
                    }
                }
                break;

            case ECCELGAMAL:
                if (mode == Mode.NONE && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_ECC_ELGAMAL;
                }
                break;

            case AESWRAP:
                if (mode == Mode.NONE && padding == Pad.NOPADDING) {
                    skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES;
                }
                break;
            default:
                break;
        }

        // Null here means no branch matched the mode and padding combination, including every case
        // that falls to the default branch.
        if (null == skbAlgorithm) {
            throw new NoSuchAlgorithmException("Unsupported cipher transformation: " + getTransformation());
        }
    }

    /**
     * Rejects combinations that map to an SKB algorithm but are not allowed for the requested
     * operation. It runs after setSkbAlgorithm because the UNWRAP check reads skbAlgorithm.
     * Example: AES/CBC/ISO10126Padding passes the mapping but is refused for ENCRYPT_MODE and
     * DECRYPT_MODE, and accepted only for wrap and unwrap.
     */
    private void verifyAlgorithmAndOpmode() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        boolean supported = false;
        switch (opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE: {
                // Only symmetric transformations encrypt here; RSA and ECCELGAMAL fail this check
                // for ENCRYPT_MODE.
                supported = algorithm == Algo.DES ||
                        algorithm == Algo.DESEDE ||
                        (algorithm == Algo.AES && padding == Pad.NOPADDING);

                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for ENCRYPT_MODE: " + getTransformation());
                }
                break;
            }
            case javax.crypto.Cipher.DECRYPT_MODE: {
                supported = algorithm == Algo.DES ||
                        algorithm == Algo.DESEDE ||
                        (algorithm == Algo.AES && mode != Mode.CMLA && padding == Pad.NOPADDING) ||
                        (algorithm == Algo.RSA && mode != Mode.CMLA) ||
                        algorithm == Algo.ECCELGAMAL;

                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for DECRYPT_MODE: " + getTransformation());
                }
                break;
            }
            case javax.crypto.Cipher.WRAP_MODE: {
                // ISO10126PADDING is accepted for AES only together with CBC in setSkbAlgorithm,
                // so wrapping always runs in AES CBC.
                supported = algorithm == Algo.AES && padding == Pad.ISO10126PADDING;
                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for WRAP_MODE: " + getTransformation());
                }
                break;
            }
            case javax.crypto.Cipher.UNWRAP_MODE: {
                supported = algorithm == Algo.AES ||
                        algorithm == Algo.RSA ||
                        skbAlgorithm == Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA ||
                        algorithm == Algo.ECCELGAMAL ||
                        algorithm == Algo.AESWRAP;

                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for UNWRAP_MODE: " + getTransformation());
                }
                break;
            }
            default: {
                // Any other opmode value ends up as the cause of the InvalidKeyException thrown by
                // init.
                throw new IllegalStateException("Invalid operation mode: " + opmode);
            }
        }
    }

    /**
     * Only encrypt and decrypt create a native cipher here; for wrap and unwrap it only checks the
     * key class, and the key is used later by engineWrap or engineUnwrap.
     */
    private void initCipher() throws Exception {
        switch (opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE: {
                if (key instanceof PrivateKey) {
                    throw new InvalidKeyException("Unsupported encryption key class: " + key.getClass());
                }

                // Binds the SKB algorithm, any EC parameters and the key's secure data into one
                // cipher that engineDoFinal then reuses.
                cipher = Engine.createCipher(
                        skbAlgorithm,
                        Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT,
                        0,
                        skbParameters,
                        key.getSecureData());
                break;
            }

            case javax.crypto.Cipher.DECRYPT_MODE: {
                if (key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported decryption key class: " + key.getClass());
                }

                cipher = Engine.createCipher(
                        skbAlgorithm,
                        Cipher.CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT,
                        0,
                        skbParameters,
                        key.getSecureData());
                break;
            }

            case javax.crypto.Cipher.UNWRAP_MODE: {
                if (key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported unwrapping key class: " + key.getClass());
                }
                break;
            }

            case javax.crypto.Cipher.WRAP_MODE: {
                if (key instanceof PrivateKey) {
                    throw new InvalidKeyException("Unsupported wrapping key class: " + key.getClass());
                }
                break;
            }
        }
    }

    /**
     * Supplies an IV only when none was given and the mode is CBC or CTR. Decryption must have a
     * given IV, because a random one could not recover the plaintext. The random IV is blockSize
     * bytes long, so 16 for AES.
     */
    private void setRandomIv() throws InvalidKeyException {
        if (iv == null && MODES_WITH_IV.contains(mode)) {
            if (opmode == javax.crypto.Cipher.DECRYPT_MODE || BLOCK_CIPHERS.contains(algorithm) == false) {
                throw new InvalidKeyException("No IV specified for decryption");
            }

            try {
                iv = Engine.getRandomBytes(blockSize);
            } catch (Exception e) {
                throw new RuntimeException("Failed to get Random Bytes from SKB library", e);
            }
        }
    }

    /**
     * The checks run in a fixed order: key class, then SKB algorithm mapping, then permission for
     * the opmode, then native cipher creation. Any exception from the middle three comes back as
     * an InvalidKeyException with the original as its cause.
     */
    private void init(int opmode, Key key) throws InvalidKeyException {
        if (key instanceof SkbSecureKey == false) {
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        } else {
            this.key = (SkbSecureKey) key;
            this.opmode = opmode;
        }

        try {
            setSkbAlgorithm();

            verifyAlgorithmAndOpmode();

            initCipher();
        } catch (Exception e) {
            throw new InvalidKeyException(e);
        }

        // Runs outside the try block, so a missing decrypt IV keeps its own "No IV specified"
        // InvalidKeyException message.
        setRandomIv();
    }

    @Override
    protected final void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // Clearing the IV means an encrypt init in CBC or CTR always gets a new random IV in
        // setRandomIv.
        iv = null;
        init(opmode, key);
    }

    @Override
    protected final void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        iv = null;

        // EC parameters are taken from the spec whatever the algorithm; the IV check below reads
        // the mode, so setMode must be called before init.
        if (params instanceof SkbEcParameterSpec) {
            skbParameters = ((SkbEcParameterSpec)params).getEccParameters();
        }

        this.params = null;
        // For a block cipher in CBC or CTR, a non-null spec must be an IvParameterSpec; for other
        // algorithms or modes the spec is not checked here.
        if (params != null && BLOCK_CIPHERS.contains(algorithm) && MODES_WITH_IV.contains(mode)) {
            if (params instanceof IvParameterSpec) {
                iv = ((IvParameterSpec) params).getIV();
            } else {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        init(opmode, key);
    }

    @Override
    protected final void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        iv = null;
        // Stored before the IV is extracted, so engineGetParameters returns this object even when
        // init later fails.
        this.params = params;

        if (params != null && BLOCK_CIPHERS.contains(algorithm) && MODES_WITH_IV.contains(mode)) {
            try {
                // The parameters must convert to an IvParameterSpec, and a failed conversion is
                // reported as InvalidAlgorithmParameterException.
                iv = params.getParameterSpec(IvParameterSpec.class).getIV();
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        init(opmode, key);
    }

    /**
     * Returns 0 for RSA, ECCELGAMAL and AESWRAP.
     */
    @Override
    protected final int engineGetBlockSize() {
        return blockSize;
    }

    @Override
    protected final byte[] engineGetIV() {
        return iv;
    }

    /**
     * Returns the size in bits: the modulus length for an RSA public key, the field size for an EC
     * public key, or the byte size times 8 for an SkbSecureKey, so 32 bytes gives 256.
     */
    @Override
    protected final int engineGetKeySize(Key key) throws InvalidKeyException {
        int size;

        if (key instanceof RSAPublicKey) {
            size = ((RSAPublicKey) key).getModulus().bitLength();
        } else if (key instanceof ECPublicKey) {
            ECParameterSpec eccParams = ((ECPublicKey) key).getParams();

            if (eccParams == null) {
                // An EC public key without curve parameters has no field to measure, so a size
                // cannot be found.
                throw new RuntimeException("No implicitly CA ECC parameters specified in SkbProvider");
            }

            size = eccParams.getCurve().getField().getFieldSize();
        } else if (key instanceof SkbSecureKey) {
            size = ((SkbSecureKey) key).getSize();

            // A size of 0 or less is treated as a key this method cannot measure.
            if (size > 0) {
                return size * 8;
            } else {
                throw new InvalidKeyException("Unsupported key class: " + key.getClass());
            }
        } else {
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        }

        return size;
    }

    /**
     * The maximum number of bytes this cipher can return given an input of 'inputLen'
     *
     * @param inputLen number of input bytes updated by user
     * @return maximum output size in bytes.
     */
    @Override
    protected final int engineGetOutputSize(int inputLen) {
        int outputLen = inputLen;

        try {
            switch (algorithm) {
                case AES:
                case DES:
                case DESEDE:
                    if (padding != Pad.NOPADDING && !(opmode == javax.crypto.Cipher.DECRYPT_MODE)) {
                        outputLen += blockSize - (inputLen % blockSize);
                    }
                    break;
                case RSA:
                    outputLen = (engineGetKeySize(key) + 7) / 8;
                    outputLen += 1;
                    break;
                case ECCELGAMAL:
                    outputLen = key.getSize();
                    break;
                default:
                    // AESWRAP lands here, and this exception, like any other, is rethrown wrapped
                    // in a RuntimeException.
                    throw new IllegalStateException("Invalid call to engineGetOutputSize(). Please report the issue. Opmode: " + opmode + ", transformation: " + getTransformation());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return outputLen;
    }

    @Override
    protected final AlgorithmParameters engineGetParameters() {
        return params;
    }

    /*
     *  Multi-part encryption/decryption isn't supported
    */
    @Override
    protected final byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    @Override
    protected final int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }
    /*
     *  End of Multi-part encryption/decryption
     */

    @Override
    protected final byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
        byte[] buffer = new byte[engineGetOutputSize(inputLen)];
        int size = engineDoFinal(input, inputOffset, inputLen, buffer, 0);

        if (size < buffer.length) {
            byte[] tmpBuf = new byte[size];
            System.arraycopy(buffer, 0, tmpBuf, 0, size);
            buffer = tmpBuf;
        }

        return buffer;
    }

    @Override
    protected final int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] out, int outOffset) {
        try {
            // The whole input and the IV go to the native cipher in one call, and checked
            // exceptions come back unchecked.
            return cipher.processBuffer(input, inputOffset, inputLen, iv, out, outOffset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final byte[] engineWrap(Key encryptGenKey) throws InvalidKeyException {
        final SkbSecureKey encryptKey = this.key;
        SkbSecureKey secureKey;

        if (encryptGenKey instanceof SkbSecureKey == false) {
            throw new InvalidKeyException("Unsupported wrapping key class: " + encryptGenKey.getClass());
        } else {
            secureKey = (SkbSecureKey) encryptGenKey;
        }

        // A key algorithm name that matches no Algo constant makes valueOf throw
        // IllegalArgumentException instead of InvalidKeyException.
        if (Algo.AES != Algo.valueOf(encryptKey.getAlgorithm().toUpperCase())) {
            throw new InvalidKeyException("Unsupported wrapping key algorithm: " + encryptKey.getAlgorithm());
        }

        // The IV is sent to the wrap call for every mode except CTR, and no parameters are sent
        // when there is no IV.
        AesWrapParameters params = (iv != null && mode != Mode.CTR) ? new AesWrapParameters(iv) : null;

        try {
            // The key being wrapped produces the wrapped bytes, using the SKB algorithm chosen at
            // init and the secure data of the wrapping key.
            return secureKey.getSecureData().wrap(skbAlgorithm, params, encryptKey.getSecureData());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The message reports the expected type, not the type the caller gave.
     */
    private void verifyCipherType(int cipherType, int allowedCipherType) throws InvalidKeyException {
        if (cipherType != allowedCipherType) {
            throw new InvalidKeyException("Invalid unwrap key type: " + allowedCipherType);
        }
    }

    /**
     * Turns wrapped bytes into a new SKB key by using the key from init to unwrap them.
     * wrappedKeyAlgorithm must exactly match a SkbSlicing.Algo name, or valueOf throws. The
     * algorithm also sets the key type the caller must state and the data type and format
     * requested from the library.
     */
    @Override
    protected final Key engineUnwrap(byte[] wrappedKeyBytes,
                               String wrappedKeyAlgorithm,
                               int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        final SkbSecureKey decryptKey = this.key;
        SkbSlicing.Algo toAlgo = SkbSlicing.Algo.valueOf(wrappedKeyAlgorithm);
        SecureData secureData;

        SecureData.DataType dataType;
        SecureData.DataFormat dataFormat;

        switch (toAlgo) {
            // Symmetric targets must be declared as SECRET_KEY and are recovered as raw bytes.
            case AES:
            case AES128:
            case AES192:
            case AES256:
            case DES: {
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.SECRET_KEY);

                dataType = SecureData.DataType.SKB_DATA_TYPE_BYTES;
                dataFormat = SecureData.DataFormat.SKB_DATA_FORMAT_RAW;
                break;
            }
            case EC:
            case ECDSA:
            case ECDH: {
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.PRIVATE_KEY);

                dataType = SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY;
                dataFormat = SecureData.DataFormat.SKB_DATA_FORMAT_ECC_BINARY;
                break;
            }
            // RSA targets must be declared as PRIVATE_KEY and are recovered in PKCS8 format.
            case RSA: {
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.PRIVATE_KEY);

                dataType = SecureData.DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY;
                dataFormat = SecureData.DataFormat.SKB_DATA_FORMAT_PKCS8;
                break;
            }
            default: {
                throw new NoSuchAlgorithmException("Unsupported wrapped key algorithm: " + wrappedKeyAlgorithm);
            }
        }

        WrappingParameters unwrapParams = null;
        // Unwrap parameters are built only for targets other than RSA: a CBC padding type for AES
        // in CBC, or the EC parameters for ECCELGAMAL. All other cases pass null.
        if (toAlgo != SkbSlicing.Algo.RSA) {
            if (algorithm == Algo.AES && mode == Mode.CBC) {
                if (padding == Pad.ISO10126PADDING) {
                    unwrapParams = new AesUnwrapParameters(Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC);
                } else if (padding == Pad.NOPADDING) {
                    unwrapParams = new AesUnwrapParameters(Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_NONE);
                }
            } else if (algorithm == Algo.ECCELGAMAL) {
                // This cast assumes the EC parameters set at init are also WrappingParameters; if
                // none were set, null is passed.
                unwrapParams = (WrappingParameters) skbParameters;
            }
        }

        try {
            secureData = Engine.createDataFromWrapped(
                    wrappedKeyBytes,
                    dataType,
                    dataFormat,
                    skbAlgorithm,
                    unwrapParams,
                    decryptKey.getSecureData());

            // Applies the SkbSlicing adjustment to every unpadded result except those from
            // AESWRAP.
            if (algorithm != Algo.AESWRAP && padding == Pad.NOPADDING) {
                secureData = SkbSlicing.adjustSecureData(toAlgo, secureData);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // RSA and EC targets come back as SkbPrivateKey and all others as SkbSecretKey, each named
        // by the target algorithm's type string.
        return (toAlgo == SkbSlicing.Algo.RSA || SkbSlicing.isEC(toAlgo))
                ? new SkbPrivateKey(SkbSlicing.getAlgoTypeStr(toAlgo), secureData)
                : new SkbSecretKey(SkbSlicing.getAlgoTypeStr(toAlgo), secureData);
    }

    /**
     * The constant names are the upper-cased JCE names, since engineSetMode matches them through
     * valueOf.
     */
    private enum Mode {NONE, CBC, CTR, ECB, CMLA}

    private enum Pad {
        NOPADDING, ISO10126PADDING, PKCS1PADDING, PKCS5PADDING,
        OAEPWITHMD5ANDMGF1PADDING, OAEPWITHSHA1ANDMGF1PADDING, OAEPWITHSHA224ANDMGF1PADDING,
        OAEPWITHSHA256ANDMGF1PADDING, OAEPWITHSHA384ANDMGF1PADDING, OAEPWITHSHA512ANDMGF1PADDING
    }

    /**
     * Package-visible, unlike Mode and Pad; the constructor matches algorithm names against it
     * with case ignored.
     */
    enum Algo {AES, DES, DESEDE, RSA, ECCELGAMAL, AESWRAP}
}
