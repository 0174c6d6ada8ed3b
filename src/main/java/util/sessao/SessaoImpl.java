/*
 * Opens and validates user sessions through SessaoDAO and returns them as SessaoUsuarioImpl
 * objects. abrirSessao checks argument lengths, draws a secure random number, has the DAO create
 * the session and combines the returned id, control code and opening date with the expiry settings
 * from ConfigSessao. validarSessao derives a numeric key from the control code and rebuilds the
 * session from the stored row. Number and date parse failures in both methods become
 * SessaoException.
 */
package util.sessao;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.naming.NamingException;

import util.sessao.data.ConfigSessao;
import util.sessao.data.SessaoDAO;

public class SessaoImpl implements ISessao {
	/**
	 * Upper bounds on argument lengths, checked before any database work; a null or longer
	 * argument fails with ERRO_PARAM.
	 */
	private static final int TAMNOMEAPP = 20;
	private static final int  TAMENDIP  = 15;
	private static final int TAMIDUSER  = 20;
	private static final int TAMSCRAMBLED = 23;

	/**
	 * 
	 * Construtor.
	 */
	public SessaoImpl() {
	}

	

	/* (non-Javadoc)
	 * @see util.sessao.ISessao#abrirSessao(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ISessaoUsuario abrirSessao(String nomeAplicacao, String enderecoIP, String identificador) throws SessaoException {

		ISessaoUsuario sessaoUsuario = null;

		// Validar Parametros
		if (nomeAplicacao == null || nomeAplicacao.length() > TAMNOMEAPP)
			throw new SessaoException(
				"Nome da aplicação nulo ou maior que" + TAMNOMEAPP + " caracteres. SessaoImpl.abrirSessao()",
				CodigoRetornoSessao.ERRO_PARAM);

		if (enderecoIP == null || enderecoIP.length() > TAMENDIP)
			throw new SessaoException(
				"Endereço IP nulo ou maior que" + TAMENDIP + " caracteres. SessaoImpl.abrirSessao()", CodigoRetornoSessao.ERRO_PARAM);

		if (identificador == null || identificador.length() > TAMIDUSER)
			throw new SessaoException(
				"identificador nulo ou maior que" + TAMIDUSER + " caracteres. SessaoImpl.abrirSessao()",
				CodigoRetornoSessao.ERRO_PARAM);
			
		SessaoDAO dao = new SessaoDAO();

		try {
			SecureRandom secRand = new SecureRandom();
			byte[] bytes = new byte[10];
			//-- geração do random
			secRand.nextBytes(bytes);
			// The ten random bytes are read as a signed BigInteger; intValue keeps its low 32
			// bits, and Math.abs is applied before the DAO receives the value as a decimal string.
			BigInteger x = new BigInteger(bytes);

			//--valor que será passado ao scrambled
			int rand = Math.abs(x.intValue());

			//--veriavel que irá armazenar array de String retornado pela função abrirSessao
			String[] ret = null;

			//--variavel que conterá a configuração da sessão
			ConfigSessao conf = null;
			
			// A NamingException here becomes ERRO_JNDI before the DAO is called, so no session is
			// opened in that case.
			try {
				conf = ConfigSessao.getInstance();				
			}
			catch (NamingException e1) {
				throw new SessaoException("Erro ao recuperar configurações:" + e1.getMessage() + 
							"SessaoImpl.abrirSessao()", CodigoRetornoSessao.ERRO_JNDI);
			}
			
			// The DAO result is read by position: ret[1] is parsed as the session id, ret[2] is
			// the control code and ret[3] is the opening time in yyyy-MM-dd HH:mm:ss form.
			ret = dao.abrirSessao(nomeAplicacao, enderecoIP, identificador, String.valueOf(rand));

			//-- Conversão de String para Date
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sessaoUsuario =
				new SessaoUsuarioImpl(
					nomeAplicacao,
					enderecoIP,
					identificador,
					Long.parseLong(ret[1]),
					ret[2],
					sdf.parse(ret[3]),
					conf.getTipoValidacaoSessao(),
					conf.getTempoMaxSessao(),
					conf.getTempoMaxInativSessao(),
					0);
		} catch (NumberFormatException e) {
			// Reached when ret[1] is not a valid long; it is reported under ERRO_GERACAORANDOM.
			throw new SessaoException(
				CodigoRetornoSessao.ERRO_GERACAORANDOM,
				CodigoRetornoSessao.getMessage(CodigoRetornoSessao.ERRO_GERACAORANDOM)
					+ "SessaoImpl.abrirSessao()",
				e);
		} catch (ParseException e) {
			throw new SessaoException(
				CodigoRetornoSessao.ERRO_PARSEDATE,
				CodigoRetornoSessao.getMessage(CodigoRetornoSessao.ERRO_PARSEDATE)
					+ "SessaoImpl.abrirSessao()",
				e);
		}

		return sessaoUsuario;
	}



	/* (non-Javadoc)
	 * @see util.sessao.ISessao#validarSessao(java.lang.String, java.lang.String)
	 */
	public ISessaoUsuario validarSessao(String scrambled, String enderecoIP) throws SessaoException {
		ISessaoUsuario sessaoUsuario = null;
		
		if (scrambled == null || scrambled.length() > TAMSCRAMBLED)
			throw new SessaoException(
				"Numero de controle(scrambled) nulo ou maior que" + TAMSCRAMBLED + " caracteres. SessaoImpl.validarSessao()",
				CodigoRetornoSessao.ERRO_PARAM);
				
		
		if(enderecoIP == null || enderecoIP.length() > TAMENDIP)
			throw new SessaoException(
				"Endereço IP nulo ou maior que" + TAMENDIP + " caracteres. SessaoImpl.validarSessao()",
				CodigoRetornoSessao.ERRO_PARAM);

				
		SessaoDAO dao = new SessaoDAO();
		
		try {
			
			//--botar as posiÇoes unicas do scrambled em uma string
			String auxScrambled = "";
			// Takes every second character, starting from the last one and walking back, so
			// "918273" yields i = 5, 3, 1 and the key "321". That key must parse as a long, or the
			// NumberFormatException handler below fires.
			for(int i = scrambled.trim().length()-1; i>=0;i-=2){
				auxScrambled += scrambled.substring(i,i+1);
			}

			String[] ret = dao.validarSessao(Long.parseLong(auxScrambled),scrambled,enderecoIP);
			if (ret == null)
				throw new SessaoException("SessaoImpl.validarSessao()", CodigoRetornoSessao.ERRO_SESSION_NOTFOUND);
					
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Columns are read by position: 0 is the opening date, 1 the id, 2 the user
				// identifier, 3 the application name, and 5 to 8 the expiry type, maximum time,
				// inactivity time and status. The IP and control code come from the caller, not
				// from the row.
				sessaoUsuario = new SessaoUsuarioImpl(ret[3],enderecoIP,ret[2],Long.parseLong(ret[1]),scrambled,sdf.parse(ret[0]),Integer.parseInt(ret[5]),Integer.parseInt(ret[6]),Integer.parseInt(ret[7]),Integer.parseInt(ret[8]));
				
				
		} catch (NumberFormatException e) {
			throw new SessaoException(
				CodigoRetornoSessao.ERRO_GERACAORANDOM,
				CodigoRetornoSessao.getMessage(CodigoRetornoSessao.ERRO_GERACAORANDOM)
					+ "SessaoImpl.validarSessao()",
				e);
		}catch (ParseException e) {
			throw new SessaoException(
				CodigoRetornoSessao.ERRO_PARSEDATE,
				CodigoRetornoSessao.getMessage(CodigoRetornoSessao.ERRO_PARSEDATE)
					+ "SessaoImpl.validarSessao()",
				e);
		}

		
		return sessaoUsuario;
	}
}
