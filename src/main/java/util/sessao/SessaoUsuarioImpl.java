/*
 * Session handle returned by SessaoImpl. It keeps the session's identity and expiry settings in
 * memory and forwards every attribute read, write and removal, plus closing and remaining-time
 * queries, to a SessaoUsuarioDAO keyed by the session id. The plain attribute methods check name
 * and value lengths before calling the DAO. The Crypt variants encrypt values with RC4 under KEY
 * and Base64-encode them, then go through the plain methods, so the same length checks apply to
 * the encoded text; reading reverses the two steps.
 */
package util.sessao;

import java.util.Date;

import javax.naming.NamingException;

import util.criptografia.Base64;
import util.criptografia.Criptografia;
import util.criptografia.CriptografiaException;
import util.sessao.data.SessaoUsuarioDAO;

public class SessaoUsuarioImpl implements ISessaoUsuario {
	/**
	 * Created in the constructor, so each instance has its own DAO.
	 */
	private SessaoUsuarioDAO sessaoUsuarioDAO = null;	
	/**
	 * Key passed to every attribute call on the DAO.
	 */
	private long idSessao;
	private String nomeAplicacao = null;
	private String enderecoIP = null;
	private String identificador = null;
	/**
	 * Stored trimmed, and this trimmed form is what encerrarSessao, getTempoRestanteSessao and
	 * getCodigoScrambled use.
	 */
	private String scrambled = null;
	private Date dataAbertura = null;
	private int tipoValidacaoSessao;
	private int tempoMaximoSessao;
	private int tempoInatividadeSessao;
	private int status;
	
	/**
	 * Attribute names are limited to 20 characters and values to 4000; QTDE_SEG_MINUTO converts
	 * tempoMaximoSessao from minutes to seconds in getTempoRestanteSessao.
	 */
	private static final int TAMVARNAME = 20;
	private static final int TAMVARVALUE = 4000;
	private static final int QTDE_SEG_MINUTO = 60;
	//-- chave RC4
	private static final byte[] KEY = new byte[]{
		0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00};
	
	/**
	 * 
	 * Construtor.
	 */
	public SessaoUsuarioImpl(String pNomeAplicacao, String pEnderecoIP, String pIdentificador,long pIdSessao,String pScrambled,Date pDataAberturaSessao, int pTipoValidacaoSessao,int pTempoMaximoSessao,int pTempoInatividadeSessao,int pStatus) throws SessaoException{
		nomeAplicacao = pNomeAplicacao;
		enderecoIP = pEnderecoIP;
		identificador = pIdentificador;
		scrambled = pScrambled.trim();
		idSessao = pIdSessao;
		dataAbertura = pDataAberturaSessao;
		tipoValidacaoSessao = pTipoValidacaoSessao;
		tempoMaximoSessao = pTempoMaximoSessao;
		tempoInatividadeSessao = pTempoInatividadeSessao; 
		status = pStatus;
		try{
			// A NamingException here is wrapped as ERRO_JNDI, so construction fails if the DAO
			// cannot be created.
			sessaoUsuarioDAO = new SessaoUsuarioDAO();			
		}catch(NamingException e) {
			throw new SessaoException(CodigoRetornoSessao.ERRO_JNDI,"SessaoUsuarioImpl.SessaoUsuarioImpl()",e);
		}
	}


	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#encerrarSessao()
	 */
	public void encerrarSessao() throws SessaoException {
		// Sends the id together with the control code and IP this object was built with.
		sessaoUsuarioDAO.encerrarSessao(idSessao,scrambled,enderecoIP);
	}



	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getAtributo(java.lang.String)
	 */
	public String getAtributo(String nome) throws SessaoException {		
		
		if(nome == null || nome.length() > TAMVARNAME)
			throw new SessaoException("SessaoUsuarioImpl.getAttributo()",CodigoRetornoSessao.ERRO_PARAM);
		
		return sessaoUsuarioDAO.getAtributo(idSessao,nome);
	}


	

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getAtributos(java.lang.String[])
	 */
	public String[] getAtributos(String[] nomes) throws SessaoException {
				
		if(nomes == null)
			throw new SessaoException("SessaoUsuarioImpl.getAtributos",CodigoRetornoSessao.ERRO_PARAM);;
						
		// Only the array itself is null-checked; a null entry makes length() throw
		// NullPointerException. The index i goes into the message for the first name that is too
		// long.
		for(int i = 0; i < nomes.length; i++){
			if(nomes[i].length() > TAMVARNAME)
				throw new SessaoException("SessaoUsuarioImpl.getAtributos - posição "+i,CodigoRetornoSessao.ERRO_PARAM);;
		}		
		
		return sessaoUsuarioDAO.getAtributos(idSessao,nomes);
	}


	

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#setAtributo(java.lang.String, java.lang.String)
	 */
	public void setAtributo(String nome, String valor) throws SessaoException {
		
		if(nome == null || nome.length() > TAMVARNAME)
			throw new SessaoException("SessaoUsuarioImpl.setAttributo",CodigoRetornoSessao.ERRO_PARAM);;
			
		// Values up to 4000 characters pass, and so does an empty string.
		if(valor == null || valor.length() > TAMVARVALUE)
			throw new SessaoException("SessaoUsuarioImpl.setAttributo",CodigoRetornoSessao.ERRO_PARAM);;		
		
		sessaoUsuarioDAO.setAtributo(idSessao,nome,valor);
	}


	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#setAtributos(java.lang.String[], java.lang.String[])
	 */
	public void setAtributos(String[] nomes, String[] valores) throws SessaoException {
		if(nomes== null || valores== null)
			throw new SessaoException("SessaoUsuarioImpl.setAtributos()",CodigoRetornoSessao.ERRO_PARAM);;
		
		// Names and values are paired by index, so the arrays must be the same length; nothing is
		// written if any pair fails the checks.
		if(nomes.length != valores.length)
			throw new SessaoException("SessaoUsuarioImpl.setAtributos() - quandidade de atributos != quantidade de valores",CodigoRetornoSessao.ERRO_PARAM);;			
			
		for(int i = 0; i < nomes.length; i++){
			if(nomes[i].length() > TAMVARNAME)
				throw new SessaoException("SessaoUsuarioImpl.setAtributos - nomes posição "+i,CodigoRetornoSessao.ERRO_PARAM);;
			
			if(valores[i].length() > TAMVARVALUE)
				throw new SessaoException("SessaoUsuarioImpl.setAtributos - valores posição "+i,CodigoRetornoSessao.ERRO_PARAM);;
		}
		
		sessaoUsuarioDAO.setAtributos(idSessao,nomes,valores);
	}


	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getCodigoScrambled()
	 */
	public String getCodigoScrambled() throws SessaoException {
		return scrambled;
	}


	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getDataAberturaSessao()
	 */
	public Date getDataAberturaSessao() throws SessaoException {
		return dataAbertura;
	}

	
	

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getIdentificadorUsuario()
	 */
	public String getIdentificadorUsuario() throws SessaoException {
		return identificador;
	}


	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getNomeAplicacao()
	 */
	public String getNomeAplicacao() throws SessaoException {
		return nomeAplicacao;
	}


	

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getTempoRestanteSessao()
	 */
	public int getTempoRestanteSessao() throws SessaoException {			
		int tempo = 0;		
		
		// With this expiry type there is no fixed end, so -1 is returned without asking the DAO.
		if(tipoValidacaoSessao == ISessaoUsuario.EXP_INATIVIDADE)
			tempo = -1;
			
		else{
			// The DAO figure is subtracted from the maximum converted to seconds, and the result
			// is clamped at zero: a 30-minute maximum gives 1800, a DAO value of 600 leaves 1200,
			// and 2000 gives 0.
			tempo = sessaoUsuarioDAO.getTempoRestanteSessao(idSessao,scrambled);
			//-- tem que ser em segundos			
			tempo = (tempoMaximoSessao * QTDE_SEG_MINUTO) - tempo; 
			if(tempo < 0){
				tempo = 0;
			}
			
		}
		
		
		return tempo;
	}

	

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#removeAtributo(java.lang.String)
	 */
	public void removeAtributo(String nome) throws SessaoException {
		
		if(nome == null || nome.length() > TAMVARNAME)
			throw new SessaoException("SessaoUsuarioImpl.removeAtributo",CodigoRetornoSessao.ERRO_PARAM);;
			
		sessaoUsuarioDAO.removeAtributo(idSessao,nome);
	}

	
	

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#removeAtributos(java.lang.String[])
	 */
	public void removeAtributos(String[] nomes) throws SessaoException {
		
		if(nomes == null)
			throw new SessaoException("SessaoUsuarioImpl.removeAtributos",CodigoRetornoSessao.ERRO_PARAM);;
		
		for(int i = 0; i < nomes.length; i++){
			if(nomes[i].length() > TAMVARNAME)
				throw new SessaoException("SessaoUsuarioImpl.removeAtributos - posição "+i,CodigoRetornoSessao.ERRO_PARAM);;
		}
			
		sessaoUsuarioDAO.removeAtributos(idSessao,nomes);
	}


	

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#setAtributoCrypt(java.lang.String, java.lang.String)
	 */
	public void setAtributoCrypt(String nome, String valor) throws SessaoException {
		if(nome == null || valor == null)
			throw new SessaoException("SessaoUsuarioImpl.setAtributoCrypt()",CodigoRetornoSessao.ERRO_PARAM);
		try{
			// getBytes here and new String on reading use the platform default charset, so a value
			// reads back unchanged only when the writer and reader share that charset.
			byte[] criptData = Criptografia.getInstance().criptografarRC4(valor.getBytes(), KEY);
        	// Goes through setAtributo, so the name limit applies, and the 4000 limit applies to
        	// the Base64 text, which is longer than the bytes it encodes.
        	setAtributo(nome,new String(Base64.encode(criptData)));
		}catch (CriptografiaException e){
			throw new SessaoException(CodigoRetornoSessao.ERRO_CRIPTO,"SessaoUsuarioImpl.setAtributoCrypt",e);
		}
	}

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#setAtributosCrypt(java.lang.String[], java.lang.String[])
	 */
	public void setAtributosCrypt(String[] nomes,String[] valores) throws SessaoException {
		if(nomes== null || valores== null)
			throw new SessaoException("SessaoUsuarioImpl.setAtributosCrypt()",CodigoRetornoSessao.ERRO_PARAM);
		
		String[] valCrypt = new String[valores.length];
		// Declared outside the loop so the catch can report which value failed to encrypt.
		int i = 0;
			
		try{
			for(i = 0; i < valores.length; i++){
				byte[] cryptData = Criptografia.getInstance().criptografarRC4(valores[i].getBytes(), KEY);
				valCrypt[i] = new String(Base64.encode(cryptData));
			}
			// All values are encrypted before any is stored; the length checks then run on the
			// encoded texts.
			setAtributos(nomes,valCrypt);
		}catch (CriptografiaException e){
			throw new SessaoException(CodigoRetornoSessao.ERRO_CRIPTO,"SessaoUsuarioImpl.setAtributosCrypt - Variavel:"+i,e);
		}
	}

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getAtributoCrypt(java.lang.String)
	 */
	public String getAtributoCrypt(String nome) throws SessaoException {
		String retorno = null;
		String cryptData = null;
		if(nome == null)
			throw new SessaoException("SessaoUsuarioImpl.getAtributoCrypt()",CodigoRetornoSessao.ERRO_PARAM);;
			
		cryptData = getAtributo(nome);
		// An attribute that the DAO returns as null is passed back as null, without decryption.
		if(cryptData != null){
			try{
				retorno = new String(Criptografia.getInstance().decriptografarRC4(Base64.decode(cryptData), KEY));
			} catch (CriptografiaException e){
				throw new SessaoException(CodigoRetornoSessao.ERRO_CRIPTO,"SessaoUsuarioImpl.getAtributoCrypt",e);
			}
		}
		return retorno;
	}

    /* (non-Javadoc)
     * @see util.sessao.ISessaoUsuario#getAtributosCrypt(java.lang.String[])
     */
    public String[] getAtributosCrypt(String[] nomes) throws SessaoException {		
    	String[] cryptData = getAtributos(nomes);
    	String[] retorno = null;
    	int i = 0;
    	
    	// A null or empty result from getAtributos gives null rather than an empty array.
    	if (cryptData != null && cryptData.length > 0){
    		try{
	    		retorno = new String[cryptData.length];
	    		for (i = 0; i < cryptData.length; i++){
	    			retorno[i] = new String(Criptografia.getInstance().decriptografarRC4(Base64.decode(cryptData[i]), KEY));
	    		}
    		} catch (CriptografiaException e){
    			// nomes[i] names the attribute whose value failed to decrypt, because the loop
    			// index is kept outside the try.
    			throw new SessaoException(CodigoRetornoSessao.ERRO_CRIPTO,"SessaoUsuarioImpl.getAtributosCrypt - variável:"+nomes[i],e);
			}
    	}
    	return retorno;
    }


	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getTempoInativo()
	 */
	public int getTempoInativo() {
		return tempoInatividadeSessao;
	}

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getTempoMaximo()
	 */
	public int getTempoMaximo() {
		return tempoMaximoSessao;
	}

	/* (non-Javadoc)
	 * @see util.sessao.ISessaoUsuario#getTipoExpiracao()
	 */
	public int getTipoExpiracao() {
		return tipoValidacaoSessao;
	}

	/**
	 * SessaoImpl passes 0 when it opens a session and the stored column value when it validates
	 * one.
	 */
	public int getStatus(){
		return status;
	}
}
