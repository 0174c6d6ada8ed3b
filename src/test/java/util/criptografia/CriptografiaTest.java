/*
 * Runs a known key, plaintext and ciphertext through the RC4 wrapper in both directions, and
 * checks that a key the provider refuses comes out as CriptografiaException.
 */
package util.criptografia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class CriptografiaTest {

	@Test
	void rc4DoVetorPublicadoNosDoisSentidos() throws CriptografiaException {
		byte[] chave = "Secret".getBytes();
		byte[] cifrado = HexFormat.of().parseHex("45a01f645fc35b383552544b9bf5");

		assertArrayEquals(cifrado, Criptografia.getInstance().criptografarRC4("Attack at dawn".getBytes(), chave));
		assertArrayEquals("Attack at dawn".getBytes(), Criptografia.getInstance().decriptografarRC4(cifrado, chave));
	}

	@Test
	void chaveRecusadaPeloJdk() {
		// The provider refuses a one-byte key when the cipher is initialised, so the wrapper
		// rethrows that failure as CriptografiaException.
		assertThrows(CriptografiaException.class, () -> Criptografia.getInstance().criptografarRC4(new byte[1], new byte[1]));
	}
}
