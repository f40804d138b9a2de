/*
 * Lists the curve identifiers and maps key sizes in bits to the matching fixed curves through a
 * read-only map built once at class load.
 */
package com.pelvenor.skb.parameters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The named curves the engine knows, and the fixed curve for each key length in bits.
 */
public class EccCurves {

    public enum Curve {
        SKB_ECC_CURVE_SECP_R1_192,
        SKB_ECC_CURVE_SECP_R1_224,
        SKB_ECC_CURVE_SECP_R1_256,
        SKB_ECC_CURVE_SECP_R1_384,
        SKB_ECC_CURVE_SECP_R1_521,
        SKB_ECC_CURVE_CUSTOM
    }

    /**
     * Has no entry for SKB_ECC_CURVE_CUSTOM, so get returns null for any size other than 192, 224,
     * 256, 384 and 521; put on the map throws UnsupportedOperationException.
     */
    public static final Map<Integer, Curve> ECC_CURVE_MAP;
    static {
        Map<Integer, Curve> map = new HashMap<>();
        map.put(192, Curve.SKB_ECC_CURVE_SECP_R1_192);
        map.put(224, Curve.SKB_ECC_CURVE_SECP_R1_224);
        map.put(256, Curve.SKB_ECC_CURVE_SECP_R1_256);
        map.put(384, Curve.SKB_ECC_CURVE_SECP_R1_384);
        map.put(521, Curve.SKB_ECC_CURVE_SECP_R1_521);
        ECC_CURVE_MAP = Collections.unmodifiableMap(map);
    }
}
