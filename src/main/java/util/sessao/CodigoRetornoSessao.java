/*
 * Looks up message texts for the session module's negative return codes. TAB_ERRO holds one text
 * per position, and getMessage turns a code into an index by adding 5000 and negating, so the
 * constants and the array order must stay aligned. The class holds only constants and cannot be
 * instantiated.
 */
package util.sessao;

public final class CodigoRetornoSessao {
	
    private CodigoRetornoSessao(){
    	
    }
    
    
	//Vetor de descrições com a mesma ordem dos códigos de erros
	static final String[] TAB_ERRO =
	{ "Parâmetro passado inválido.",
	  "Erro banco de dados.",
      "ResultSet vazio.",
      "Erro na geração do numero randomico.", 
      "Tipo de validação não existe.",
      "Erro JNDI.",
      "Erro não esperado.",
      "",
      "",
      "",
      "",
      "Sessão inválida.",
      "Sessão finalizada.",
      "Sessão expirou.",
      "Sessão não encontrada.",
      "Sessão expirou por inatividade.",
      "IP do usuário diferente do IP com o qual a sessão foi aberta.",
      "Variável não encontrada no DB.",
      "Erro geração numero de controle.",
      "Numero de controle difere do existente na base de dados.",
      "Usuário já possui uma sessão aberta.",
      "Parse de data.",
      "Erro durante criptografia RC4."
    };
	
	//Códigos de erro
	public static final int ERRO_PARAM				   = -5000;
	/**
	 * Example: -5013 gives -(-5013 + 5000) = 13, "Sessão expirou."; any code above -5000 or below
	 * -5022 indexes outside TAB_ERRO, and getMessage throws ArrayIndexOutOfBoundsException.
	 */
	public static final int ERRO_DB                    = -5001;
	public static final int ERRO_RSETVAZIO			   = -5002;
	public static final int ERRO_GERACAORANDOM         = -5003;
	public static final int ERRO_TIPODEVALIDADCAO      = -5004;
	public static final int ERRO_JNDI      			   = -5005;
	public static final int ERRO_NOTDEFINED            = -5006;
	/**
	 * The numbering jumps from -5006 to -5011; array positions 7 to 10 fill that gap so that the
	 * later codes still land on their own texts.
	 */
	public static final int ERRO_INVALID_SESSION       = -5011;
	public static final int ERRO_SESSION_ENDED 		   = -5012;
	public static final int ERRO_SESSION_EXPIRED 	   = -5013;
	public static final int ERRO_SESSION_NOTFOUND 	   = -5014;
    public static final int ERRO_SESSION_INACTIVITY    = -5015;
    public static final int ERRO_IPNOTMATCH            = -5016;
    public static final int ERRO_VAR_NOTFOUND          = -5017;
    public static final int ERRO_GENCONTROLE           = -5018;
    public static final int ERRO_INVALIDSCRAMBLED      = -5019;
    public static final int ERRO_IDDUPLICADO           = -5020;
    public static final int ERRO_PARSEDATE             = -5021;
    public static final int ERRO_CRIPTO                = -5022;

    
	/**
	 * 
	 * Método que recebe o código e retorna sua descrição no vetor correspondente.
	 * @param codigo código de erro.
	 * @return mensagem da exceção
	 */
	public static String getMessage(int codigo){
		
		// Descrição relativa ao código.
		return TAB_ERRO[-(codigo+5000)];
	}    
}
