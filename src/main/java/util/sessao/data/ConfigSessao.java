/*
 * Loads the session settings once from the JNDI environment context "java:comp/env" and hands out
 * connections and settings through one lazily created instance. The constructor looks up the
 * DataSource under "jdbc/sessao" and then four integer entries. A NamingException for the context
 * or the DataSource propagates, and the instance stays null. A missing integer entry sets all four
 * settings to their defaults.
 */
package util.sessao.data;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public final class ConfigSessao
{
	private DataSource dataSource = null;
	private int tempoMaxSessao = 0;
	private int tempoMaxInativSessao = 0;
	private int tipoValidacaoSessao = 0;
    private int idDuplicado = 0;
	
	private static final String JNDI_DB = "jdbc/sessao";
	private static final String JNDI_MAXTEMPO = "sessao/tempomax";
	private static final String JNDI_MAXTEMPOINATIV = "sessao/tempomaxinativ";
	private static final String JNDI_TIPOVALIDACAO = "sessao/tipovalidacao";
    private static final String JNDI_IDDUPLICADO = "sessao/idduplicado";
	
	private static final int TIPO_VALIDACAO_DEFAULT = 2;
	private static final int TEMPO_MAXIMO_DEFAULT = 60;
	private static final int TEMPO_INATIVO_DEFAULT = 15;
    private static final int ID_DUPLICADO_DEFAULT = 0;
	
	private static ConfigSessao instance = null;
	
	private ConfigSessao() throws NamingException
	{
		Context ctx = null;
		Context envCtx = null;
		
		try
		{
			ctx = new InitialContext();			
			envCtx =  (Context) ctx.lookup("java:comp/env");
			dataSource = (DataSource) envCtx.lookup(JNDI_DB);

		}
		catch(NamingException ex)
		{
			// fillInStackTrace records the stack at this point and returns the same exception, so
			// the trace shows the constructor as the throw site.
			throw (NamingException) ex.fillInStackTrace();
		}
		
		try
		{
			// Each entry must be a String holding a number: parseInt throws NumberFormatException,
			// which is not caught here, so a non-numeric entry aborts construction.
			tempoMaxSessao = Integer.parseInt((String) envCtx.lookup(JNDI_MAXTEMPO));
			tempoMaxInativSessao = Integer.parseInt((String) envCtx.lookup(JNDI_MAXTEMPOINATIV));
			tipoValidacaoSessao = Integer.parseInt((String) envCtx.lookup(JNDI_TIPOVALIDACAO));
            idDuplicado = Integer.parseInt((String) envCtx.lookup(JNDI_IDDUPLICADO));
		}
		catch(NamingException ex)
		{
			// The fallback applies to all four settings at once. For example, if tempomax reads
			// "30" but tipovalidacao is missing, tempoMaxSessao is still reset to 60.
			tempoMaxSessao = TEMPO_MAXIMO_DEFAULT;
			tempoMaxInativSessao = TEMPO_INATIVO_DEFAULT;
			tipoValidacaoSessao = TIPO_VALIDACAO_DEFAULT;
            idDuplicado = ID_DUPLICADO_DEFAULT;
		}
	}

	public static ConfigSessao getInstance() throws NamingException
	{
		// instance is assigned only after the constructor returns, so a failed lookup leaves it
		// null and the next call tries again.
		if (instance == null)
		{
			instance = new ConfigSessao();			
		}

		return instance;
	}
	
	/**
	 * Each call borrows a fresh connection that the caller owns and must close, as every DAO
	 * method does in its finally block.
	 */
	public Connection getDBConnection() throws SQLException
	{
		Connection conn = null;
		try
		{
			conn = dataSource.getConnection();
		}
		catch(SQLException ex)
		{
			throw (SQLException) ex.fillInStackTrace();
		}

		return conn;
	}
	
	public int getTempoMaxSessao()
	{
		return tempoMaxSessao;
	}
	
	public int getTempoMaxInativSessao()
	{
		return tempoMaxInativSessao;
	}

	public int getTipoValidacaoSessao()
	{
		return tipoValidacaoSessao;
	}

    public int getIdDuplicado()
    {
        return idDuplicado;
    }
}
