/*
 * Opens and validates sessions by calling stored procedures on connections borrowed from
 * ConfigSessao. Each result row is returned as a String array whose positions callers rely on.
 * Each method runs one procedure and reads only the first row. It closes the result set, statement
 * and connection in finally, and close failures are printed rather than thrown. NamingException
 * and SQLException are wrapped in SessaoException as ERRO_JNDI or ERRO_DB, and an empty result
 * becomes ERRO_RSETVAZIO.
 */
package util.sessao.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.naming.NamingException;

import util.sessao.CodigoRetornoSessao;
import util.sessao.SessaoException;

public class SessaoDAO
{
	public SessaoDAO()
	{
	}

	/**
	 * Binds IP, identificador, nomeAplicacao and random to the first four placeholders, then
	 * validation type, maximum time, inactivity time and duplicate flag from ConfigSessao. It
	 * returns the first three columns as strings plus the fourth column, a timestamp, formatted as
	 * text.
	 */
	public String[] abrirSessao(String nomeAplicacao, String enderecoIP, String identificador, String random) throws SessaoException
	{		
		Connection conn = null;
		ResultSet resultset = null;
		CallableStatement statement = null;
		String sqlQuery = "{call pMltCriaSessao (?,?,?,?,?,?,?,?)}";

		try
		{
			ConfigSessao conf = ConfigSessao.getInstance();
			conn = conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			statement.setString(1, enderecoIP);
			statement.setString(2,identificador);
			statement.setString(3, nomeAplicacao);			
			statement.setString(4,random);
			statement.setInt(5, conf.getTipoValidacaoSessao());
			statement.setInt(6, conf.getTempoMaxSessao());
			statement.setInt(7, conf.getTempoMaxInativSessao());
			statement.setInt(8, conf.getIdDuplicado());
			resultset = statement.executeQuery();
			
			if (resultset.next())
			{
				String[] resultado = new String[4];
				resultado[0] = resultset.getString(1);
				// A first column of "1" rejects the whole row as a duplicate identifier before any
				// other column is read, so no partial array is returned.
				if (resultado[0].equals("1"))
				{
						throw new SessaoException(CodigoRetornoSessao.getMessage(CodigoRetornoSessao.ERRO_IDDUPLICADO)+". SessaoImpl.abrirSessao()", CodigoRetornoSessao.ERRO_IDDUPLICADO);
				}
				resultado[1] = resultset.getString(2);
				resultado[2] = resultset.getString(3);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The pattern gives 24-hour time with seconds. A null timestamp makes format throw
				// rather than store null.
				resultado[3] = sdf.format(resultset.getTimestamp(4));

				return resultado;
			}else
			{
				throw new SessaoException("SessaoDAO.abrirSessao()", CodigoRetornoSessao.ERRO_RSETVAZIO);
			}

		}
		catch(NamingException e)
		{
            throw new SessaoException(CodigoRetornoSessao.ERRO_JNDI, "SessaoDAO.validarSessao()", e);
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
	 * Returns null when the procedure reports ERRO_SESSION_NOTFOUND. Otherwise it returns nine
	 * entries: [0] the column-2 timestamp formatted like abrirSessao, [1] to [7] columns 3 to 9,
	 * and [8] the return code as text.
	 */
	public String[] validarSessao(long idSessao, String scrambled, String enderecoIP) throws SessaoException
	{
		Connection conn = null;
		ResultSet resultset = null;
		String sqlQuery = null;
		CallableStatement statement = null;
		
		try
		{
			ConfigSessao conf = ConfigSessao.getInstance();
			sqlQuery = "{call pSelUsuarioSessao002 (?,?,?)}";
			conn = conf.getDBConnection();
			statement = conn.prepareCall(sqlQuery);
			statement.setLong(1,idSessao);
			statement.setString(2,scrambled);
			statement.setString(3,enderecoIP);
			resultset = statement.executeQuery();

			if (resultset.next())
			{
				String[] resultado = new String[9];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				int codRet = resultset.getInt(1);

				// This is the only code handled here. Any other code, including nonzero ones,
				// reaches the caller in resultado[8], so the caller must check it.
				if (codRet == CodigoRetornoSessao.ERRO_SESSION_NOTFOUND) {
					return null;
				}

                resultado[0] = sdf.format(resultset.getTimestamp(2));
                resultado[1] = resultset.getString(3);
                resultado[2] = resultset.getString(4);
                resultado[3] = resultset.getString(5);
                resultado[4] = resultset.getString(6);
                resultado[5] = resultset.getString(7);
                resultado[6] = resultset.getString(8);
                resultado[7] = resultset.getString(9);
                resultado[8] = String.valueOf(codRet);

				return resultado;
			}
			else
			{
                throw new SessaoException("SessaoDAO.validarSessao()", CodigoRetornoSessao.ERRO_RSETVAZIO);
            }
		}
		catch(NamingException e)
		{
            throw new SessaoException(CodigoRetornoSessao.ERRO_JNDI, "SessaoDAO.validarSessao()", e);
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
}
