/*
 * Base for keys that hold their material as a SecureData handle, taken as given or re-imported
 * from exported bytes through the engine.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.Engine;
import com.pelvenor.skb.SecureData;

abstract class SkbSecureKey extends SkbKey {

    private static final long serialVersionUID = 1L;

    private final SecureData secureData;

    SkbSecureKey(String algorithm, SecureData secureData) {
        super(algorithm);
        this.secureData = secureData;
    }

    SkbSecureKey(String algorithm, byte[] exported) throws Exception {
        super(algorithm);
        secureData = Engine.createDataFromExported(exported);
    }

    SecureData getSecureData() {
        return secureData;
    }

    int getSize() {
        // Reports 0 instead of failing when no SecureData is held.
        return (secureData == null) ? 0 : secureData.getInfo().size;
    }

    byte[] exportKey() throws Exception {
        // Always exports with the persistent target and a null second argument.
        return secureData.export(SecureData.ExportTarget.SKB_EXPORT_TARGET_PERSISTENT, null);
    }
}
