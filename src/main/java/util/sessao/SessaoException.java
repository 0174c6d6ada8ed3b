/*
 * Session error that hands a numeric code and a method name to BaseException; the first two
 * constructors differ only in argument order.
 */
package util.sessao;

public class SessaoException extends BaseException {

	/**
	 * 
	 * Construtor.
	 */
	public SessaoException(String pMetodo, int pCodigo) {
		super(pCodigo, pMetodo);
	}

	/**
	 * 
	 * Construtor.
	 */
	public SessaoException(int pCodigo, String pMetodo) {
		super(pCodigo, pMetodo);
	}

	/**
	 * 
	 * Construtor.
	 */
	public SessaoException(int pCodigo, String pMetodo, Throwable pCausa) {
		super(pCodigo, pMetodo, pCausa);
	}
}
