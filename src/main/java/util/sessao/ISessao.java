/*
 * Opens a user session, or finds one again from its control code and client IP.
 */
package util.sessao;

public interface ISessao {
		
	public ISessaoUsuario abrirSessao(String nomeAplicacao,String enderecoIP,String identificador) throws SessaoException;
	
	public ISessaoUsuario validarSessao(String scrambled,String enderecoIP) throws SessaoException;

}
