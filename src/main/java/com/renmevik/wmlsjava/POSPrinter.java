package com.renmevik.wmlsjava;

/**
 * Sends its calls to the script library named "Printer", not "POSPrinter". Printer delegates here
 * when isSmartPhone is false.
 */
public class POSPrinter extends Wmls2Java {

	/* defines the tag options */
	public final static int NORMAL           = 0x00;  /* normal font - no options   */
	/**
	 * Each style is a separate bit, so styles combine with |. BOLD | UNDERLINED is 0x05 and is
	 * sent as "5".
	 */
	public final static int BOLD             = 0x01;  /* bold font                  */
	public final static int ITALIC           = 0x02;  /* italic font                */
	public final static int UNDERLINED       = 0x04;  /* underlined font            */
	public final static int STRIKE_THRU      = 0x08;  /* strike thru                */
	public final static int REVERSED         = 0x10;  /* font used with background  */
	public final static int OVERLINED        = 0x20;  /* overlined                  */
	public final static int LEFTLINED        = 0x40;  /* left line                  */
	public final static int SELECTED         = 0x80;  /* used for selected text     */
	
	private static final java.lang.String lib = "Printer";

	/**
	 * Limpa o buffer de impressão sem imprimir registros pendentes.  
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha</li>
	 * </ul>
	 */
	public static int clearScreen() {
		return wj.wmlsLibCallIEx(lib + ".clearScreen()");
	}
	
	/**
	 * Fecha o canal de escrita com a impressora.
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código &lt;&gt; 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha</li>
	 * </ul>
	 */
	public static java.lang.String close() {
		// Returns the script's string result as-is, not an int.
		return wj.wmlsLibCallSEx(lib + ".close()");
	}
	
	/**
	 * Recupera o canal de escrita com a impressora. 
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código &lt;&gt; 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha.</li>
	 * </ul>
	 */
	public static java.lang.String open() {
		return wj.wmlsLibCallSEx(lib + ".open()");
	}
	
	/**
	 * Versão compacta da rotina printLn.
	 * @param line - string: linha de caracteres a ser impressa.
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código &lt;&gt; 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int print(java.lang.String line) {
		// Sends printLn, so print and printLn produce the same script call.
		return wj.wmlsLibCallIEx(lib + ".printLn('" + wmlsString(line) + "')");
	}
	
	/**
	 * Faz a impressão de um dado alfanumérico.  
	 * @param line - string: linha de caracteres a ser impressa.
	 * @param style - inteiro: modo de impressão (BOLD, DOUBLE_HEIGHT, DOUBLE_WIDTH, FONTA, FONTB).
	 * @param compress - booleano que define se a fonte será comprimida ou não: true (ativada) e false (desativada).
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código &lt;&gt; 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha</li>
	 * </ul>
	 */
	public static int printEx(java.lang.String line, int style, boolean compress) {
		// style goes out as a decimal number with no spaces between arguments. For example,
		// printEx("A", BOLD | ITALIC, c) sends "Printer.printEx('A',3," followed by bool(c) and
		// ")".
		return wj.wmlsLibCallIEx(lib + ".printEx('" + wmlsString(line) + "'," + style + "," + bool(compress) + ")");
	}
	
	/**
	 * Imprime uma imagem BMP previamente cadastrada no terminal.
	 * @param id - string: identificador do arquivo BMP cadastrado no terminal. É possível cadastrar até 10 imagens.
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código &lt;&gt; 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha</li>
	 * </ul>
	 */
	public static int printLogo(java.lang.String id) {
		return wj.wmlsLibCallIEx(lib + ".printLogo('" + id + "')");
	}
	
	/**
	 * Faz a impressão de uma linha de caracteres na cor default e num estilo de impressão normal.
	 * @param line - string: linha de caracteres a ser impressa.
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código &lt;&gt; 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha</li>
	 * </ul>
	 */
	public static int printLn(java.lang.String line) {
		return wj.wmlsLibCallIEx(lib + ".printLn('" + wmlsString(line) + "')");
	}

	/**
	 * Altera o modo de impressão sobre a altura do caractere.
	 * @param mode - inteiro: modo de impressão
	 * <li>- 0: retorna ao modo normal;</li>
	 * <li>- 1: duplica a altura do caractere.</li>
	 * @return Booleano com o resultado da operação:
	 * <li>- true: em caso de sucesso;</li>
	 * <li>- false: em caso de falha.</li>
	 */
	public static boolean setHeightMode(int mode) {
		return wj.wmlsLibCallBEx(lib + ".setHeightMode(" + mode + ")");
	}
	
	/**
	 * Altera o modo de impressão sobre a altura do caractere.
	 * @param mode - double: modo de impressão
	 * <li>- 0: retorna ao modo normal;</li>
	 * <li>- 1: duplica a altura do caractere.</li>
	 * @return 
	 */
	public static boolean setHeightMode(double mode) {
		// A double prints with a decimal point: setHeightMode(1.0) sends
		// "Printer.setHeightMode(1.0)", while the int overload sends "1".
		return wj.wmlsLibCallBEx(lib + ".setHeightMode(" + mode + ")");
	}
	
	/**
	 * Permite alterar o modo de impressão sobre largura do caractere representados logicamente por, inteiro, double.
	 * @param mode - inteiro: modo de impressão definido como:
	 * <li>- 0: retorna ao modo normal;</li>
	 * <li>- 1: duplica a largura do caractere.</li>
	 * @return Booleano com o resultado da operação:
	 * <li>- true: em caso de sucesso;</li>
	 * <li>- false: em caso de falha.</li>
	 */
	public static boolean setWidthMode(int mode) {
		return wj.wmlsLibCallBEx(lib + ".setWidthMode(" + mode + ")");
	}
	
	/**
	 * Permite alterar o modo de impressão sobre largura do caractere representados logicamente por, inteiro, double.
	 * @param mode - double: modo de impressão definido como:
	 * <li>- 0: retorna ao modo normal;</li>
	 * <li>- 1: duplica a largura do caractere.</li>
	 * @return Booleano com o resultado da operação:
	 * <li>- true: em caso de sucesso;</li>
	 * <li>- false: em caso de falha.</li>
	 */
	public static boolean setWidthMode(double mode) {
		// Same as the int overload except that the mode is sent in double form, such as "0.0".
		return wj.wmlsLibCallBEx(lib + ".setWidthMode(" + mode + ")");
	}
	
	/**
	 * Não tem efeito na impressora do POS.
	 * @param listener
	 */
	public static void setOnDialogListener(PwDialogInterface.OnRequestListener listener) {
	}
}
