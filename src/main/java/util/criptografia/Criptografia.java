/*
 * Singleton that encrypts and decrypts byte arrays with the JDK's ARCFOUR (RC4) cipher. Both
 * public methods pass their mode to one private helper, which builds a new Cipher on every call
 * and wraps any GeneralSecurityException in CriptografiaException.
 */
package util.criptografia;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Criptografia {
	private static final String RC4 = "ARCFOUR";
	private static final Criptografia instance = new Criptografia();

	private Criptografia() {
	}

	public static Criptografia getInstance() {
		return instance;
	}

	public byte[] criptografarRC4(byte[] dados, byte[] chave) throws CriptografiaException {
		return rc4(Cipher.ENCRYPT_MODE, dados, chave);
	}

	public byte[] decriptografarRC4(byte[] dados, byte[] chave) throws CriptografiaException {
		return rc4(Cipher.DECRYPT_MODE, dados, chave);
	}

	private byte[] rc4(int modo, byte[] dados, byte[] chave) throws CriptografiaException {
		try {
			// The Cipher is local to the call, so the shared instance keeps no cipher state
			// between callers.
			Cipher cipher = Cipher.getInstance(RC4);
			cipher.init(modo, new SecretKeySpec(chave, RC4));
			return cipher.doFinal(dados);
		} catch (GeneralSecurityException e) {
			throw new CriptografiaException(e);
		}
	}
}
