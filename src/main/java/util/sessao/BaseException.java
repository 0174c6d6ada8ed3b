/*
 * Checked exception carrying a return code, the name of the failing method and an optional cause.
 * Both constructors take the message text from CodigoRetornoSessao.getMessage, so only codes that
 * table can index are accepted. toString and the printStackTrace overrides render the cause from
 * this class's own field.
 */
package util.sessao;

import java.io.PrintStream;
import java.io.PrintWriter;

public class BaseException extends Exception {
	//atributos
	private int codigo;
	private String metodo = null;
	private String mensagem = null;
	/**
	 * Not given to the superclass constructor, so each printStackTrace override prints it itself
	 * after the main trace, under a CAUSA: line.
	 */
	private Throwable causa = null;	

	
	/**
	 * 
	 * Construtor.
	 */
	public BaseException(int pCodigo, String pMetodo) {
		super(CodigoRetornoSessao.getMessage(pCodigo));
		mensagem = CodigoRetornoSessao.getMessage(pCodigo);
		metodo = pMetodo;
		codigo = pCodigo;
	}

	/**
	 * 
	 * Construtor.
	 */
	public BaseException(int pCodigo,String pMetodo, Throwable pCausa) {
		super(CodigoRetornoSessao.getMessage(pCodigo));
		causa = pCausa;
		codigo = pCodigo;
		metodo = pMetodo;
		mensagem = CodigoRetornoSessao.getMessage(pCodigo);
	}
	
	/**
	 * 
	 * Monta a descrição com método, mensagem e detalhe da causa.
	 */
	public String toString() {
		// Example: method "x" and code -5001 without a cause give METODO=x;MENSAGEM=Erro banco de
		// dados.; with a cause, ;DETALHE= and the cause's message follow, ending in CRLF.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("METODO=");
		buffer.append(metodo);
		buffer.append(";MENSAGEM="); 
		buffer.append(mensagem);
		if (causa != null) {
			buffer.append(";DETALHE=");
			buffer.append(causa.getMessage());
			buffer.append("\r\n");
		}
		return buffer.toString();
	}
	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace()
	 */
	public void printStackTrace() {
		super.printStackTrace();
		
		if (causa != null) {
			System.err.print("CAUSA:\r\n");
			causa.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
	 */
	public void printStackTrace(PrintStream stream) {
		super.printStackTrace(stream);
		
		if (causa != null) {
			stream.print("CAUSA:\r\n");
			causa.printStackTrace(stream);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
	 */
	public void printStackTrace(PrintWriter writer)	{
		super.printStackTrace(writer);
		
		if (causa != null)
		{
			writer.print("CAUSA:\r\n");
			causa.printStackTrace(writer);
		}
	}

	public int getCodigo() {
		return codigo;
	}

}
