package com.pelvenor.skb;

import com.pelvenor.skb.parameters.DerivationParameters;
import com.pelvenor.skb.parameters.ExportParameters;
import com.pelvenor.skb.parameters.GenerateParameters;
import com.pelvenor.skb.parameters.WrappingParameters;

/**
 * Holds a native handle through Wrapper. The data itself is reached only through the native
 * methods below.
 */
public class SecureData extends Wrapper {
	
	public SecureData(long handle){
		super(handle);
	}
	
	
	protected native void finalize() throws Throwable;

	/**
	 * Both fields are public and non-final, so code holding a returned instance can change it.
	 */
	public static class DataInfo {
        public DataType type;
        public int size;
    }

	public static enum ExportTarget {
        SKB_EXPORT_TARGET_CLEARTEXT,                             /* export as cleartext */
        SKB_EXPORT_TARGET_PERSISTENT,
        SKB_EXPORT_TARGET_CROSS_ENGINE,                          /* export for import to other engine */
        SKB_EXPORT_TARGET_CUSTOM,
    }
	
    public static enum DataFormat {
        SKB_DATA_FORMAT_RAW,
        SKB_DATA_FORMAT_PKCS8,
        SKB_DATA_FORMAT_PKCS1,
        SKB_DATA_FORMAT_ECC_BINARY,
        SKB_DATA_FORMAT_JSON,
        SKB_DATA_FORMAT_CRT,
	}

	/**
	 * DataInfo.type holds one of these constants.
	 */
	public static enum DataType {
        SKB_DATA_TYPE_BYTES,
        SKB_DATA_TYPE_RSA_PRIVATE_KEY,
        SKB_DATA_TYPE_ECC_PRIVATE_KEY,
        SKB_DATA_TYPE_DSA_PRIVATE_KEY,
        SKB_DATA_TYPE_RSA_PUBLIC_KEY_CONTEXT,
    }
    
    /**
     * Ordinals follow declaration order, so inserting a constant shifts every one after it.
     */
    public static enum DerivationAlgorithm {	    
        SKB_DERIVATION_ALGORITHM_XOR,
        SKB_DERIVATION_ALGORITHM_DOUBLE_AES_ENCRYPT,                    /* double aes encrypt */
        SKB_DERIVATION_ALGORITHM_AES_PLAIN_KEY_DECRYPT,                 /* plain aes decrypt */
        SKB_DERIVATION_ALGORITHM_SLICE,
        SKB_DERIVATION_ALGORITHM_BLOCK_SLICE,
        SKB_DERIVATION_ALGORITHM_SELECT_BYTES,
        SKB_DERIVATION_ALGORITHM_SHA_1,
        SKB_DERIVATION_ALGORITHM_SHA_256,
        SKB_DERIVATION_ALGORITHM_SHA_384,
        SKB_DERIVATION_ALGORITHM_REVERSE_BYTES,                         /* reverse byte order */
        SKB_DERIVATION_ALGORITHM_NIST_800_108_COUNTER_CMAC_AES128,      /* sp800-108 kdf in counter mode using cmac with aes 128 */
        SKB_DERIVATION_ALGORITHM_NIST_800_108_COUNTER_CMAC_AES128_L16BIT,    /* sp800-108 */ 
        SKB_DERIVATION_ALGORITHM_OMA_DRM_KDF2,
        SKB_DERIVATION_ALGORITHM_CIPHER,
        SKB_DERIVATION_ALGORITHM_RAW_BYTES_FROM_ECC_PRIVATE,
        SKB_DERIVATION_ALGORITHM_CMLA_KDF,                              /* cmla kdf */
        SKB_DERIVATION_ALGORITHM_SHA_AES,
        SKB_DERIVATION_ALGORITHM_GET_RESTRICTED_USAGE_KEY
	}

	/**
    * Returns the size and type of this secure data.
    */
	public native DataInfo getInfo();

	/**
    * Returns the public key of this secure data.
    * @param format The format of the output data.      
    * @param generationParameters generate parameters
    */
	public native byte[] getPublicKey(DataFormat format, GenerateParameters generationParameters) throws Exception;

    /**
     * Returns a separate SecureData with its own handle and its own finalize.
     */
    public native SecureData derive(DerivationAlgorithm algorithm, DerivationParameters derivation) throws Exception;

	public native byte[] export(ExportTarget exportEncryption, ExportParameters exportParameters) throws Exception;

	/**
	 * Reuses Cipher.CipherAlgorithm, so the wrapping cipher is chosen from the same constant set
	 * that Cipher uses.
	 */
	public native byte[] wrap(Cipher.CipherAlgorithm cipherAlgorithm, WrappingParameters wrappingParameters, SecureData secureData) throws Exception;
}
