package com.pelvenor.skb;

/**
 * Wraps a native transform handle. Input goes in through addBytes or addSecureData, and the result
 * comes out through getOutput.
 */
public class Transform extends Wrapper {
	
	    /**
	     * Ordinals follow declaration order: DIGEST is 0, SIGN is 1 and VERIFY is 2.
	     */
	    public enum TransformType{
        SKB_TRANSFORM_TYPE_DIGEST,                          /* digest */
        SKB_TRANSFORM_TYPE_SIGN,                            /* sign */
        SKB_TRANSFORM_TYPE_VERIFY                           /* verify */
        }
    /**
     * The _EX constants are separate from the plain RSA_PSS ones and come after RSA_PSS_MD5, each
     * with its own ordinal.
     */
    public enum SignatureAlgorithm{
        SKB_SIGNATURE_ALGORITHM_AES_128_CMAC,                /* aes 128 cmac */
        SKB_SIGNATURE_ALGORITHM_HMAC_SHA1,                   /* hmac sha1 */
        SKB_SIGNATURE_ALGORITHM_HMAC_SHA224,                 /* hmac sha224 */
        SKB_SIGNATURE_ALGORITHM_HMAC_SHA256,                 /* hmac sha256 */
        SKB_SIGNATURE_ALGORITHM_HMAC_SHA384,                 /* hmac sha384 */
        SKB_SIGNATURE_ALGORITHM_HMAC_SHA512,                 /* hmac sha512 */
        SKB_SIGNATURE_ALGORITHM_HMAC_MD5,                    /* hmac md5 */
        SKB_SIGNATURE_ALGORITHM_RSA,
        SKB_SIGNATURE_ALGORITHM_RSA_SHA1,                    /* rsa sha1 */
        SKB_SIGNATURE_ALGORITHM_RSA_SHA224,                  /* rsa sha224 */
        SKB_SIGNATURE_ALGORITHM_RSA_SHA256,                  /* rsa sha256 */
        SKB_SIGNATURE_ALGORITHM_RSA_SHA384,                  /* rsa sha384 */
        SKB_SIGNATURE_ALGORITHM_RSA_SHA512,                  /* rsa sha512 */
        SKB_SIGNATURE_ALGORITHM_RSA_MD5,                     /* rsa md5 */
        SKB_SIGNATURE_ALGORITHM_DSA,
        SKB_SIGNATURE_ALGORITHM_ECDSA,                       /* ecdsa */
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1,                  /* ecdsa sha1 */
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA224,                /* ecdsa sha224 */
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA256,                /* ecdsa sha 256 */
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA384,                /* ecdsa sha 384 */
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA512,                /* ecdsa sha 512 */
        SKB_SIGNATURE_ALGORITHM_ECDSA_MD5,                   /* ecdsa md5 */
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA1,                /* rsa pss sha1 */
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA224,              /* rsa pss sha224 */
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA256,              /* rsa pss sha256 */
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA384,              /* rsa pss sha384 */
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA512,              /* rsa pss sha512 */
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_MD5,                 /* rsa pss md5 */
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA1_EX,
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA224_EX,
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA256_EX,
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA384_EX,
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA512_EX,
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_MD5_EX,
        SKB_SIGNATURE_ALGORITHM_DES_RETAIL_MAC,              /* des retail mac */
	}
	
	/**
	 * The hashes are listed in the same order as the SHA and MD5 suffixes in SignatureAlgorithm,
	 * but these are separate constants with their own ordinals.
	 */
	public enum DigestAlgorithm{
        SKB_DIGEST_ALGORITHM_SHA1,                           /* sha1 */
        SKB_DIGEST_ALGORITHM_SHA224,                         /* sha224 */
        SKB_DIGEST_ALGORITHM_SHA256,                         /* sha256 */
        SKB_DIGEST_ALGORITHM_SHA384,                         /* sha384 */
        SKB_DIGEST_ALGORITHM_SHA512,                         /* sha512 */
        SKB_DIGEST_ALGORITHM_MD5,                            /* md5 */
	}

	/**
	 * Constructs a transform
	 * @param handle native transform handle
	 */
	public Transform(long handle) {
		// Takes an existing native handle and passes it to Wrapper. No native method is called
		// here.
		super(handle);
	}
	
	/**
	 * This overload takes the whole array. The three-argument overload takes a slice given by
	 * offset and size.
	 */
	public native void addBytes(byte[] inputBuffer) throws Exception;
	
	public native void addBytes(byte[] inputBuffer, int offset, int size) throws Exception;

	/**
	 * Key material is passed as a SecureData handle, so no Java byte array carries it in this
	 * call.
	 */
	public native void addSecureData(SecureData secureDataKey) throws Exception;

	/**
	 * Fills a caller-allocated array and returns the int result of the native call.
	 */
	public native int getOutput(byte[] output) throws Exception;

	protected native void finalize() throws Throwable;
}
