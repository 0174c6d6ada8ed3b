/*
 * Operations on one open session: named string attributes that can be read, written and removed
 * singly or in batches, with variants for encrypted values, plus identity, opening date, expiry
 * settings and closing.
 */
package util.sessao;

import java.util.Date;

public interface ISessaoUsuario {
	
	//expiration types
	public static final int EXP_INATIVIDADE			   = 0;
	/**
	 * Values returned by getTipoExpiracao; in SessaoUsuarioImpl, type 0 makes
	 * getTempoRestanteSessao return -1 without a database call, while the other types compute the
	 * time left from the maximum session length.
	 */
	public static final int EXP_TEMPO_SESSAO		   = 1;
	public static final int EXP_TEMPO_SESSAO_INATIVIDADE = 2;
	
	public void setAtributo(String nome, String valor)throws SessaoException;
	
	public String getAtributo(String nome)throws SessaoException;
	
	public void setAtributoCrypt(String nome, String valor)throws SessaoException;

	public void setAtributosCrypt(String[] nomes,String[] valores)throws SessaoException;
	
	public String getAtributoCrypt(String nome)throws SessaoException;
	
	public String[] getAtributosCrypt(String[] nomes)throws SessaoException;
	
	public void setAtributos(String[] nomes,String[] valores)throws SessaoException;
	
	public String[] getAtributos(String[] nomes)throws SessaoException;
	
	public String getIdentificadorUsuario() throws SessaoException;
	
	public String getNomeAplicacao()throws SessaoException;
	
	public String getCodigoScrambled()throws SessaoException;
	
	public Date getDataAberturaSessao() throws SessaoException;
	
	public int getTempoRestanteSessao()throws SessaoException;
	
	public void encerrarSessao()throws SessaoException;
	
	public void removeAtributo(String nome)throws SessaoException;

	public void removeAtributos(String[] nomes)throws SessaoException;
	
	public int getTipoExpiracao();
	
	public int getTempoMaximo();
	
	public int getTempoInativo();
	
	public int getStatus();
}
