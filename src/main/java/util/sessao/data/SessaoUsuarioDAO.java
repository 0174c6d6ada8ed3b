/*
 * Ends sessions, reports remaining session time, and reads, writes and removes named session
 * attributes. Each operation is a stored procedure run on a connection from the ConfigSessao
 * fetched at construction. Most procedures answer with a row whose first column is a numeric code
 * where 0 means success. encerrarSessao and the remove methods throw a nonzero code as
 * SessaoException, the attribute readers turn it into null, and getTempoRestanteSessao maps it to
 * ERRO_SESSION_NOTFOUND. Every method closes its resources in finally, and only setAtributos wraps
 * its writes in a transaction.
 */
package util.sessao.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import util.sessao.CodigoRetornoSessao;
import util.sessao.SessaoException;

public class SessaoUsuarioDAO
{
	/**
	 * Fetching the configuration once here makes a JNDI failure surface from the constructor,
	 * which is why the methods below catch no NamingException.
	 */
	private ConfigSessao conf = null;

	public SessaoUsuarioDAO() throws NamingException
	{
		try
		{
			this.conf = ConfigSessao.getInstance();			
		}	
		catch(NamingException ex)
		{
			throw ex;
		}
	}
	
	/**
	 * The first column is parsed with Integer.parseInt. Non-numeric text raises
	 * NumberFormatException, which is not wrapped and propagates unchecked.
	 */
	public void encerrarSessao(long idSessao, String scrambled, String endIP) throws SessaoException
	{
		Connection conn = null;
		ResultSet resultset = null;
		CallableStatement statement = null;
		String sqlQuery = "{call pMltEncerraSessao2 (?,?,?)}";

		try
		{
			int codRet = 0;

			conn = this.conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			statement.setLong(1, idSessao);
			statement.setString(2, scrambled);
			statement.setString(3, endIP);
			resultset = statement.executeQuery();

			if (resultset.next())
			{
				codRet = Integer.parseInt(resultset.getString(1));
				if (codRet != 0)
				{
					// The procedure's own code is passed through as the exception code, so callers
					// can tell failure reasons apart.
					throw new SessaoException("SessaoUsuarioDAO.encerrarSessao()", codRet);
				}
			}
			else
			{
				throw new SessaoException("SessaoDAO.abrirSessao()", CodigoRetornoSessao.ERRO_RSETVAZIO);
			}
		}
		catch(SQLException e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.validarSessao()", e);
		}
		finally
		{
			try
			{
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * A nonzero code and a missing attribute both give null, so callers cannot tell them apart.
	 * Only an empty result set throws.
	 */
	public String getAtributo(long idSessao, String nome) throws SessaoException
	{
		String retorno = null;
		Connection conn = null;
        ResultSet resultset = null;
        CallableStatement statement = null;
        String sqlQuery = "{call pSelVarSessao (?,?)}";

		try
		{
			int codRet = 0;

			conn = this.conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			statement.setLong(1, idSessao);
			statement.setString(2, nome);
			resultset = statement.executeQuery();

			if (resultset.next())
			{
				codRet = Integer.parseInt(resultset.getString(1));
				if (codRet == 0)
				{
					retorno = resultset.getString(2);
				}
			}
			else
			{
				throw new SessaoException("SessaoDAO.getAtributo()", CodigoRetornoSessao.ERRO_RSETVAZIO);
			}
		}
		catch(SQLException e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.getAtributo()", e);
		}
		finally
		{
			try
			{
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}

		return retorno;
	}

	/**
	 * No return code is read; success means executeUpdate did not throw. Any non-SQL exception is
	 * wrapped as ERRO_NOTDEFINED, and the write uses the connection's current commit mode.
	 */
	public void setAtributo(long idSessao, String nome, String valor) throws SessaoException
	{
		Connection conn = null;
        CallableStatement statement = null;
        String sqlQuery = "{call pInsVarSessao (?,?,?)}";
		
		try
		{
			conn = this.conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			statement.setLong(1,idSessao);
			statement.setString(2,nome);
			statement.setString(3,valor);
			statement.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.setAtributo()", e);
		}
		catch(Exception e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_NOTDEFINED, "SessaoDAO.setAtributo()", e);
		}
		finally
		{
			try
			{
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * One prepared statement is reused for each name, with its parameters cleared first.
	 * results[i] always matches nomes[i]: for {"a","b"} where only "a" returns code 0, the result
	 * is {valueOfA, null}. An empty nomes array gives an empty array after a connection is still
	 * opened.
	 */
	public String[] getAtributos(long idSessao, String[] nomes) throws SessaoException
	{
		Connection conn = null;
		ResultSet resultset = null;
		CallableStatement statement = null;
		String[] results = new String[nomes.length];
		String sqlQuery = "{call pSelVarSessao (?,?)}";

		try
		{
			int codRet = 0;

			conn = this.conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			for (int i = 0; i < nomes.length; i++)
			{
				statement.clearParameters();
				statement.setLong(1, idSessao);
				statement.setString(2, nomes[i]);
				// Executing the statement again closes the previous result set under JDBC rules,
				// so only the last one remains for finally to close.
				resultset = statement.executeQuery();

				if (resultset.next())
				{
					codRet = Integer.parseInt(resultset.getString(1));
					if (codRet == 0)
					{
						results[i] = resultset.getString(2);
					}
					else
					{
						results[i] = null;
					}

				}
				else
				{
					throw new SessaoException("SessaoDAO.getAtributos()", CodigoRetornoSessao.ERRO_RSETVAZIO);
				}
			}
		}
		catch(SQLException e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.getAtributos()", e);
		}
		finally
		{
			try
			{
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}

		return results;
	}

	/**
	 * Auto-commit is turned off so every name/value pair commits together or rolls back on the
	 * first failure. valores must be at least as long as nomes. With nomes {"a","b"} and valores
	 * {"x"}, the second iteration throws ArrayIndexOutOfBoundsException, which is rolled back and
	 * reported as ERRO_NOTDEFINED.
	 */
	public void setAtributos(long idSessao, String[] nomes, String[] valores) throws SessaoException
	{
		Connection conn = null;
		CallableStatement statement = null;
		String sqlQuery = "{call pInsVarSessao (?,?,?)}";
		
		try
		{
			conn = this.conf.getDBConnection();
			conn.setAutoCommit(false);
			statement = conn.prepareCall(sqlQuery);
			for (int i = 0; i < nomes.length; i++)
			{
				statement.clearParameters();
				statement.setLong(1,idSessao);
				statement.setString(2,nomes[i]);
				statement.setString(3,valores[i]);
				statement.executeUpdate();
			}
			
			conn.commit();
		}
		catch(SQLException e)
		{
			try
			{
				// If getDBConnection itself failed, conn is null. The resulting
				// NullPointerException is caught and printed, so the SessaoException below is
				// still thrown.
				conn.rollback();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.setAtributos()", e);
		}
		catch(Exception e)
		{
			try
			{
				conn.rollback();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			throw new SessaoException(CodigoRetornoSessao.ERRO_NOTDEFINED, "SessaoDAO.setAtributos()", e);
		}
		finally
		{
			try
			{
				if (statement != null)
					statement.close();
				if (conn != null)
				{
					try
					{
						// Auto-commit is restored before the connection is closed. The inner
						// finally closes it even if setAutoCommit throws.
						conn.setAutoCommit(true);
					}
					finally
					{
						conn.close();
					}
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the "tempo" column when the code is 0. Any nonzero code is thrown as
	 * ERRO_SESSION_NOTFOUND, whatever its value. An empty result set or a time of zero or less
	 * yields -1: tempo 0 gives -1, and tempo 12 gives 12.
	 */
	public int getTempoRestanteSessao(long idSessao, String scrambled) throws SessaoException
	{
		int tempoRestante = -1;
		Connection conn = null;
        ResultSet resultset = null;
        CallableStatement statement = null;
        String sqlQuery = "{call pSelTempRestSessao (?,?)}";
        
		try
		{
			conn = this.conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			statement.setLong(1,idSessao);
			statement.setString(2,scrambled);
			resultset = statement.executeQuery();
			if (resultset.next())
			{
				int codRet = resultset.getInt(1);
				if (codRet != 0)
				{
					throw new SessaoException(CodigoRetornoSessao.ERRO_SESSION_NOTFOUND, "SessaoUsuarioDAO.getTempoRestanteSessao()");
				}
				tempoRestante = resultset.getInt("tempo");			
			}
			
			if (tempoRestante <= 0)
			{
				tempoRestante = -1;
			}
		}
		catch(SQLException e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.setAtributos()", e);
		}
		catch(SessaoException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_NOTDEFINED, "SessaoDAO.setAtributos()", e);
		}
		finally
		{
			try
			{
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		
		return tempoRestante;
	}	
	
	/**
	 * The procedure's nonzero code is thrown unchanged, and an empty result set becomes
	 * ERRO_RSETVAZIO.
	 */
	public void removeAtributo(long idSessao, String nome) throws SessaoException
	{
		Connection conn = null;
		ResultSet resultset = null;
		CallableStatement statement = null;
		String sqlQuery = "{call pDelVarSessao (?,?)}";

		try
		{
			int codRet = 0;

			conn = this.conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			statement.setLong(1, idSessao);
			statement.setString(2, nome);
			resultset = statement.executeQuery();

			if (resultset.next())
			{
				codRet = Integer.parseInt(resultset.getString(1));
				if (codRet != 0)
				{
					throw new SessaoException("SessaoUsuarioDAO.getAtributo()", codRet);
				}
			}
			else
			{
				throw new SessaoException("SessaoDAO.getAtributo()", CodigoRetornoSessao.ERRO_RSETVAZIO);
			}
		}
		catch(SQLException e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.getAtributo()", e);
		}
		finally
		{
			try
			{
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * No transaction is used. Processing stops at the first nonzero code and issues no rollback.
	 * For {"a","b","c"} failing on "b", "a" has already been processed and "c" is never attempted.
	 */
	public void removeAtributos(long idSessao, String[] nomes) throws SessaoException
	{
		Connection conn = null;
		ResultSet resultset = null;
		CallableStatement statement = null;
		String sqlQuery = "{call pDelVarSessao (?,?)}";

		try
		{
			int codRet = 0;

			conn = this.conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			for (int i = 0; i < nomes.length; i++)
			{
				statement.clearParameters();
				statement.setLong(1, idSessao);
				statement.setString(2, nomes[i]);
				resultset = statement.executeQuery();

				if (resultset.next())
				{
					codRet = Integer.parseInt(resultset.getString(1));
					if (codRet != 0)
					{
						throw new SessaoException("SessaoUsuarioDAO.getAtributos()", codRet);
					}
				}
				else
				{
					throw new SessaoException("SessaoDAO.getAtributos()", CodigoRetornoSessao.ERRO_RSETVAZIO);
				}
			}
		}
		catch(SQLException e)
		{
			throw new SessaoException(CodigoRetornoSessao.ERRO_DB, "SessaoDAO.getAtributos()", e);
		}
		finally
		{
			try
			{
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
}
