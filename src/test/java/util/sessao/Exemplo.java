/*
 * Command-line demo that takes one session through its whole life. It builds an in-memory JNDI
 * tree holding a MariaDB DataSource and any settings given as system properties. It then opens a
 * session, writes attributes plainly and then encrypted, reads them back and validates the session
 * by its scrambled code. Last, it reads the remaining time, removes the attributes, closes the
 * session and validates it once more. registrarJndi has to run before the first SessaoImpl call,
 * because the library reads its database and settings from that tree. A SessaoException stops the
 * run and prints its code and message.
 */
package util.sessao;

import java.util.Arrays;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Example of a caller: tomcat-embed-core's naming plays the servlet container's part and serves
 * java:comp/env to the library.
 * Uso: Exemplo <nomeAplicacao> <enderecoIP> <identificador> [nome=valor ...]
 */
public class Exemplo {
	private static final String URL_PADRAO = "jdbc:mariadb://localhost:3306/sessao?user=sessao&password=sessao";
	private static final String[] CONFIGURACOES = {"tempomax", "tempomaxinativ", "tipovalidacao", "idduplicado"};

	/**
	 * Binds java:comp/env/jdbc/sessao to the database of the property sessao.db.url, and each
	 * setting sessao/X to the property sessao.X where it is given.
	 */
	public static void registrarJndi() throws Exception {
		// Tomcat's naming supplies the java: URL context, and both properties have to be set
		// before the InitialContext is created.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
		InitialContext ctx = new InitialContext();
		// The namespace starts empty, so each level of the path is created parent first, before
		// anything is bound under it.
		ctx.createSubcontext("java:");
		ctx.createSubcontext("java:comp");
		ctx.createSubcontext("java:comp/env");
		ctx.createSubcontext("java:comp/env/jdbc");
		ctx.createSubcontext("java:comp/env/sessao");
		ctx.bind("java:comp/env/jdbc/sessao", new MariaDbDataSource(System.getProperty("sessao.db.url", URL_PADRAO)));
		for (String nome : CONFIGURACOES) {
			String valor = System.getProperty("sessao." + nome);
			// A setting with no matching property is simply not bound.
			if (valor != null)
				ctx.bind("java:comp/env/sessao/" + nome, valor);
		}
	}

	public static void main(String[] args) throws Exception {
		// The first three arguments are required, and each one after them is read as a name=value
		// attribute pair.
		if (args.length < 3) {
			System.err.println("Uso: Exemplo <nomeAplicacao> <enderecoIP> <identificador> [nome=valor ...]");
			System.exit(1);
		}
		registrarJndi();
		String[] nomes = new String[args.length - 3];
		String[] valores = new String[nomes.length];
		for (int i = 0; i < nomes.length; i++) {
			// The limit of 2 keeps any further '=' in the value, so "k=a=b" gives name k and value
			// "a=b". A pair with no '=' gets an empty value.
			String[] par = args[i + 3].split("=", 2);
			nomes[i] = par[0];
			valores[i] = par.length > 1 ? par[1] : "";
		}

		try {
			ISessaoUsuario sessao = new SessaoImpl().abrirSessao(args[0], args[1], args[2]);
			System.out.println("abrirSessao: scrambled " + sessao.getCodigoScrambled() + ", aberta em " + sessao.getDataAberturaSessao()
				+ ", tipo " + sessao.getTipoExpiracao() + ", tempo maximo " + sessao.getTempoMaximo() + " min, inatividade "
				+ sessao.getTempoInativo() + " min, status " + sessao.getStatus());
			sessao.setAtributos(nomes, valores);
			System.out.println("getAtributos: " + Arrays.toString(sessao.getAtributos(nomes)));
			// This rewrites the same names encrypted, so the plain read that follows shows what
			// the plain getter returns for encrypted values.
			sessao.setAtributosCrypt(nomes, valores);
			System.out.println("getAtributos apos setAtributosCrypt: " + Arrays.toString(sessao.getAtributos(nomes)));
			System.out.println("getAtributosCrypt: " + Arrays.toString(sessao.getAtributosCrypt(nomes)));

			// A new SessaoImpl validates using only the scrambled code and the IP.
			ISessaoUsuario validada = new SessaoImpl().validarSessao(sessao.getCodigoScrambled(), args[1]);
			System.out.println("validarSessao: " + validada.getIdentificadorUsuario() + " em " + validada.getNomeAplicacao()
				+ ", status " + validada.getStatus());
			System.out.println("getTempoRestanteSessao: " + sessao.getTempoRestanteSessao() + " s");
			sessao.removeAtributos(nomes);
			System.out.println("removeAtributos: " + Arrays.toString(sessao.getAtributos(nomes)));
			sessao.encerrarSessao();
			System.out.println("encerrarSessao: feito");
			// After closing, validation reports the ended state through the returned status, not
			// through an exception.
			System.out.println("validarSessao apos encerrar: status "
				+ new SessaoImpl().validarSessao(sessao.getCodigoScrambled(), args[1]).getStatus());
		} catch (SessaoException e) {
			System.out.println("SessaoException " + e.getCodigo() + ": " + e.getMessage());
		}
	}
}
