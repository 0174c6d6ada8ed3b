/*
 * Checked exception that carries the underlying security failure as its cause.
 */
package util.criptografia;

public class CriptografiaException extends Exception {

	/**
	 * 
	 * Construtor.
	 */
	public CriptografiaException(Throwable pCausa) {
		super(pCausa);
	}
}
