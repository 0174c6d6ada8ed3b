/*
 * Integration tests that drive the session library through SessaoImpl against a real database
 * reached through the JNDI tree Exemplo builds. The settings are fixed once as system properties
 * before any test runs: a 60-minute maximum, 15 minutes of inactivity, validation type 2 and
 * idduplicado 1. The tests then expect the EXP_TEMPO_SESSAO_INATIVIDADE type and a refusal when
 * the same user opens a second session. Each test opens its own session, and some tests read or
 * change table tSessao directly to check rows or to age timestamps.
 */
package util.sessao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import util.sessao.data.SessaoUsuarioDAO;

/**
 * The library's jobs through SessaoImpl, against the database that .ci/run prepares.
 */
class SessaoTest {
	private static final String APP = "teste";
	private static final String IP = "127.0.0.1";
	// ConfigSessao reads its settings once a run, and sessions of earlier runs stay in the table.
	private static final String RODADA = Long.toString(System.currentTimeMillis(), 36);

	@BeforeAll
	static void container() throws Exception {
		// These are set before registrarJndi, which copies them into JNDI only when it binds.
		System.setProperty("sessao.tempomax", "60");
		System.setProperty("sessao.tempomaxinativ", "15");
		System.setProperty("sessao.tipovalidacao", "2");
		System.setProperty("sessao.idduplicado", "1");
		Exemplo.registrarJndi();
	}

	private static ISessaoUsuario abrir(String usuario) throws SessaoException {
		return new SessaoImpl().abrirSessao(APP, IP, usuario + RODADA);
	}

	private static ISessaoUsuario validar(ISessaoUsuario sessao) throws SessaoException {
		return new SessaoImpl().validarSessao(sessao.getCodigoScrambled(), IP);
	}

	/**
	 * Passes only if the call throws SessaoException with exactly the given code.
	 */
	private static void assertCodigo(int codigo, Executable chamada) {
		assertEquals(codigo, assertThrows(SessaoException.class, chamada).getCodigo());
	}

	private static Connection conexao() throws Exception {
		return ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/sessao")).getConnection();
	}

	/** Moves a session's column back by the given minutes. */
	private static void recuar(ISessaoUsuario sessao, String coluna, int minutos) throws Exception {
		// The column name goes into the SQL text because it can't be a bound parameter. Exactly
		// one row has to match the scrambled code.
		try (Connection conn = conexao();
			PreparedStatement st = conn.prepareStatement("UPDATE tSessao SET " + coluna + " = " + coluna
				+ " - INTERVAL ? MINUTE WHERE scrambled = ?")) {
			st.setInt(1, minutos);
			st.setString(2, sessao.getCodigoScrambled());
			assertEquals(1, st.executeUpdate());
		}
	}

	private static void assertAgora(ISessaoUsuario sessao) throws SessaoException {
		// Allows up to a minute, in either direction, between the stored open time and the JVM
		// clock.
		long diferenca = Math.abs(System.currentTimeMillis() - sessao.getDataAberturaSessao().getTime());
		assertTrue(diferenca < 60_000, "aberta em " + sessao.getDataAberturaSessao());
	}

	@Test
	void abrirSessao() throws Exception {
		ISessaoUsuario sessao = abrir("abrir");
		String scrambled = sessao.getCodigoScrambled();
		assertEquals(23, scrambled.length());
		// The characters at positions 22, 20, …, 0, read in that order, give the idSessao digits.
		// For example, '5' at position 0 and '0' at every other even position give "000000000005",
		// which parses to 5.
		String id = "";
		for (int i = 22; i >= 0; i -= 2)
			id += scrambled.charAt(i);
		try (Connection conn = conexao();
			PreparedStatement st = conn.prepareStatement("SELECT scrambled, identificador FROM tSessao WHERE idSessao = ?")) {
			st.setLong(1, Long.parseLong(id));
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals(scrambled, rs.getString(1));
			assertEquals("abrir" + RODADA, rs.getString(2));
		}
		assertEquals(0, sessao.getStatus());
		assertAgora(sessao);

		assertCodigo(CodigoRetornoSessao.ERRO_PARAM, () -> new SessaoImpl().abrirSessao(null, IP, "x"));
		// A 21-character identifier is refused as a parameter error.
		assertCodigo(CodigoRetornoSessao.ERRO_PARAM, () -> new SessaoImpl().abrirSessao(APP, IP, "123456789012345678901"));
		// Opening for the same user while that user's session is still open is refused as a
		// duplicate.
		assertCodigo(CodigoRetornoSessao.ERRO_IDDUPLICADO, () -> abrir("abrir"));
	}

	@Test
	void validarSessao() throws Exception {
		ISessaoUsuario sessao = abrir("validar");
		ISessaoUsuario validada = validar(sessao);
		assertEquals(0, validada.getStatus());
		assertEquals("validar" + RODADA, validada.getIdentificadorUsuario());
		assertEquals(APP, validada.getNomeAplicacao());
		assertEquals(ISessaoUsuario.EXP_TEMPO_SESSAO_INATIVIDADE, validada.getTipoExpiracao());
		assertEquals(60, validada.getTempoMaximo());
		assertEquals(15, validada.getTempoInativo());
		assertAgora(validada);

		// An IP mismatch comes back as a status on the returned session, not as an exception.
		assertEquals(CodigoRetornoSessao.ERRO_IPNOTMATCH, new SessaoImpl().validarSessao(sessao.getCodigoScrambled(), "127.0.0.2").getStatus());
		char[] trocado = sessao.getCodigoScrambled().toCharArray();
		// Position 1 is not one of the even positions that hold the id, so the id still reads the
		// same while the full code no longer matches.
		trocado[1] = trocado[1] == '9' ? '8' : '9';
		assertEquals(CodigoRetornoSessao.ERRO_INVALIDSCRAMBLED, new SessaoImpl().validarSessao(new String(trocado), IP).getStatus());

		// Moving the open time back 61 minutes passes the 60-minute maximum. A second session has
		// only its last access moved back 16 minutes to pass the 15-minute inactivity limit.
		recuar(sessao, "dataAbertura", 61);
		assertEquals(CodigoRetornoSessao.ERRO_SESSION_EXPIRED, validar(sessao).getStatus());
		ISessaoUsuario inativa = abrir("inativa");
		recuar(inativa, "ultimoAcesso", 16);
		assertEquals(CodigoRetornoSessao.ERRO_SESSION_INACTIVITY, validar(inativa).getStatus());

		// Unlike the cases above, an unknown code throws instead of returning a status.
		assertCodigo(CodigoRetornoSessao.ERRO_SESSION_NOTFOUND, () -> new SessaoImpl().validarSessao("99999999999999999999999", IP));
	}

	@Test
	void atributos() throws Exception {
		ISessaoUsuario sessao = abrir("atributos");
		sessao.setAtributo("a", "1");
		assertEquals("1", sessao.getAtributo("a"));
		sessao.setAtributos(new String[] {"b", "c"}, new String[] {"2", "3"});
		// A name that was never set comes back as null in its own slot, so the result stays
		// aligned with the requested names.
		assertArrayEquals(new String[] {"2", "3", null}, sessao.getAtributos(new String[] {"b", "c", "nunca"}));
		assertNull(sessao.getAtributo("nunca"));
	}

	@Test
	void atributosCriptografados() throws Exception {
		ISessaoUsuario sessao = abrir("crypt");
		sessao.setAtributoCrypt("a", "segredo");
		assertEquals("segredo", sessao.getAtributoCrypt("a"));
		// Encrypted values are stored in another form, so the plain getter does not return the
		// original text.
		assertNotEquals("segredo", sessao.getAtributo("a"));
		sessao.setAtributosCrypt(new String[] {"b", "c"}, new String[] {"x", "y"});
		assertArrayEquals(new String[] {"x", "y"}, sessao.getAtributosCrypt(new String[] {"b", "c"}));
	}

	@Test
	void removeAtributos() throws Exception {
		ISessaoUsuario sessao = abrir("remove");
		sessao.setAtributos(new String[] {"a", "b", "c"}, new String[] {"1", "2", "3"});
		sessao.removeAtributo("a");
		sessao.removeAtributos(new String[] {"b", "c"});
		assertArrayEquals(new String[] {null, null, null}, sessao.getAtributos(new String[] {"a", "b", "c"}));
		// Removing a name that was never set throws ERRO_VAR_NOTFOUND; it is not ignored.
		assertCodigo(CodigoRetornoSessao.ERRO_VAR_NOTFOUND, () -> sessao.removeAtributo("nunca"));
	}

	@Test
	void tempoRestante() throws Exception {
		int tempo = abrir("tempo").getTempoRestanteSessao();
		// Right after opening, about 3600 seconds remain. The window accepts 3540 to 3601, which
		// allows a minute below and one second above.
		assertTrue(tempo >= 60 * 60 - 60 && tempo <= 60 * 60 + 1, "tempo " + tempo);
		// Session 0 with code "x" matches no row, so the DAO throws not-found.
		assertCodigo(CodigoRetornoSessao.ERRO_SESSION_NOTFOUND, () -> new SessaoUsuarioDAO().getTempoRestanteSessao(0, "x"));
	}

	@Test
	void encerrarSessao() throws Exception {
		ISessaoUsuario sessao = abrir("encerrar");
		sessao.encerrarSessao();
		assertEquals(CodigoRetornoSessao.ERRO_SESSION_ENDED, validar(sessao).getStatus());
		// Closing works only once: a second encerrarSessao throws ERRO_SESSION_ENDED.
		assertCodigo(CodigoRetornoSessao.ERRO_SESSION_ENDED, sessao::encerrarSessao);
	}
}
