/*
 * Maps the key algorithm names that secret or unwrapped keys carry to JCA names, and trims engine
 * data to the length each algorithm needs. adjustSecureData reads the size from the engine's info.
 * When the size differs from the wanted length, it asks the engine for a slice derivation, so the
 * result is again SecureData and not raw bytes.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.SecureData;
import com.pelvenor.skb.parameters.RawBytesParameters;

/**
 * Names of the key algorithms a secret or unwrapped key may take, and the cut of engine data to
 * the key length of each.
 */
final class SkbSlicing {

    enum Algo {
        AES, AES128, AES192, AES256, DES, DESEDE, EC, ECDSA, ECDH, RSA
    }

    private SkbSlicing() {
    }

    /**
     * ECDSA and ECDH are EC keys under another name, and all three share the "EC" JCA name below.
     */
    static boolean isEC(Algo algo) {
        return algo == Algo.EC || algo == Algo.ECDSA || algo == Algo.ECDH;
    }

    /** The JCA algorithm name of keys of this kind. */
    static String getAlgoTypeStr(Algo algo) {
        switch (algo) {
            case AES:
            case AES128:
            case AES192:
            case AES256:
                return "AES";
            case DES:
                return "DES";
            case DESEDE:
                return "DESede";
            case RSA:
                return "RSA";
            default:
                // Only EC, ECDSA and ECDH reach this branch.
                return "EC";
        }
    }

    /**
     * Keeps the leading bytes that make a key of the algorithm: 16, 24 or 32 for the sized AES
     * names, 8 for DES, 24 for DESede; plain AES keeps 16, 24 or 32 bytes as they are and cuts
     * anything else to 16. Private keys are returned unchanged.
     */
    static SecureData adjustSecureData(Algo algo, SecureData data) throws Exception {
        int size = data.getInfo().size;
        int wanted;
        switch (algo) {
            case AES128:
                wanted = 16;
                break;
            case AES192:
                wanted = 24;
                break;
            case AES256:
                wanted = 32;
                break;
            case AES:
                // A valid length is kept as it is: 24 bytes stays 24, while 20 or 48 bytes is
                // sliced to 16.
                wanted = (size == 16 || size == 24 || size == 32) ? size : 16;
                break;
            case DES:
                wanted = 8;
                break;
            case DESEDE:
                wanted = 24;
                break;
            default:
                // EC and RSA data is returned untouched, whatever its size.
                return data;
        }
        // When the size already matches, the same SecureData object comes back, so callers may get
        // their input.
        if (wanted == size) {
            return data;
        }
        // Slicing keeps the leading bytes. For example, DESede over 32-byte data yields new
        // 24-byte SecureData.
        return data.derive(SecureData.DerivationAlgorithm.SKB_DERIVATION_ALGORITHM_SLICE, new RawBytesParameters(wanted));
    }
}
