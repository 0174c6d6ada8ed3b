/*
 * Static helpers that delegate Base64 encoding of bytes and decoding of text to the JDK codec.
 */
package util.criptografia;

public final class Base64 {

	private Base64() {
	}

	public static byte[] encode(byte[] dados) {
		return java.util.Base64.getEncoder().encode(dados);
	}

	public static byte[] decode(String dados) {
		return java.util.Base64.getDecoder().decode(dados);
	}
}
