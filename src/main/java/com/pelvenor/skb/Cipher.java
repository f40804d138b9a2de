package com.pelvenor.skb;

import com.pelvenor.skb.parameters.CipherParameters;

/**
 * Jni Cipher class wrapper.
 */
public class Cipher extends Wrapper{
    
	/**
	 * Bit flag with only bit 0 set, so it can be OR-ed with any flag that uses another bit without
	 * overlapping it.
	 */
	public static final int SKB_CIPHER_FLAG_HIGH_SPEED        = 0x00000001;

    /**
     * Takes a handle that already exists and passes it to Wrapper unchanged. No native method is
     * called here.
     */
    public Cipher(long handle){
        super(handle);
    }

	public native void processAad(byte[] aadBlock) throws Exception;
    public native int processBuffer(byte[] cipherBlock, int offset, int sizeToProcess, byte[] cipherAlgorithm, byte[]optionalContext, int optionalContextSize) throws Exception;
    public native void processFinal(CipherParameters cipherParameters) throws Exception;

	/**
	 * NONE is ordinal 0 and XMLENC is 1. Reordering swaps them.
	 */
	public static enum CbcPadding
	{	
        SKB_CBC_PADDING_TYPE_NONE,                                         /* CBC block alignment padding disabled */
        SKB_CBC_PADDING_TYPE_XMLENC                                        /* CBC block alignment padding using xmlenc padding scheme */
    }
	
	/**
	 * ENCRYPT is ordinal 0 and DECRYPT is 1, set by declaration order.
	 */
	public static enum CipherDirection
	{
        SKB_CIPHER_DIRECTION_ENCRYPT,
        SKB_CIPHER_DIRECTION_DECRYPT
    }
	
	/**
	 * Each constant's ordinal() follows declaration order, so inserting or reordering one changes
	 * the ordinal of every later constant. Any value derived from ordinal() changes with it.
	 */
	public static enum CipherAlgorithm
	{	
        /**
         * NULL is declared first and so has ordinal 0.
         */
        SKB_CIPHER_ALGORITHM_NULL,
        SKB_CIPHER_ALGORITHM_AES_128_ECB,                                 /* aes 128 ecb mode */
        SKB_CIPHER_ALGORITHM_AES_128_CBC,                                 /* aes 128 cbc mode */
        SKB_CIPHER_ALGORITHM_AES_128_CTR,                                 /* aes 128 ctr mode */
        SKB_CIPHER_ALGORITHM_AES_128_GCM,                                 /* aes 128 gcm mode */
        SKB_CIPHER_ALGORITHM_RSA_1_5,                                     /* pkcs#1 v1.5 padding rsa */
        SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5,                                /* oaep padding rsa (md5) */
        SKB_CIPHER_ALGORITHM_RSA_OAEP,                                    /* oaep padding rsa */
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224,                             /* oaep padding rsa (sha224) */
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256,                             /* oaep padding rsa (sha256) */
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384,                             /* oaep padding rsa (sha384) */
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512,                             /* oaep padding rsa (sha512) */
        SKB_CIPHER_ALGORITHM_ECC_ELGAMAL,                                 /* elgamal encryption */
        SKB_CIPHER_ALGORITHM_AES_192_ECB,                                 /* aes 192 */
        SKB_CIPHER_ALGORITHM_AES_192_CBC,                                 /* aes 192 */
        SKB_CIPHER_ALGORITHM_AES_192_CTR,                                 /* aes 192 */
        SKB_CIPHER_ALGORITHM_AES_192_GCM,                                 /* aes 192 */
        SKB_CIPHER_ALGORITHM_AES_256_ECB,                                 /* aes 256 */
        SKB_CIPHER_ALGORITHM_AES_256_CBC,                                 /* aes 256 */
        SKB_CIPHER_ALGORITHM_AES_256_CTR,                                 /* aes 256 */
        SKB_CIPHER_ALGORITHM_AES_256_GCM,                                 /* aes 256 */
        SKB_CIPHER_ALGORITHM_DES_ECB,                                     /* des */
        SKB_CIPHER_ALGORITHM_DES_CBC,                                     /* des */
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB,                              /* triple des */
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC,                              /* triple des */
        SKB_CIPHER_ALGORITHM_RSA,
        SKB_CIPHER_ALGORITHM_NIST_AES,
        SKB_CIPHER_ALGORITHM_AES_CMLA,
        SKB_CIPHER_ALGORITHM_RSA_CMLA,
        /**
         * The trailing comma after the last constant is allowed by Java and adds no constant.
         */
        SKB_CIPHER_ALGORITHM_XOR,                                         /* symmetric xor */
    }
	
	/**
     * Finalize this Cipher object. Close all resources to be garbage collected.
     * @throws Throwable exceptions that happen during disposing.
     */
    @Override
    protected native void finalize() throws Throwable;
}
