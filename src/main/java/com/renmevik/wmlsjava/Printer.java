package com.renmevik.wmlsjava;

import timber.log.Timber;

/**
 * A Printer fornece métodos para executar operações de uma impressora.
 * Utiliza métodos de POSPrinter caso o aparelho não seja um SmartPhone
 * ou métodos de SmartphonePrinter caso a impressora seja interna do SmartPhone.
 *
 */
public class Printer extends Wmls2Java {

	/* defines the tag options */
	/** Fonte normal */
	public final static int NORMAL           = 0x00;  /* normal font - no options   */
	/** Fonte em Negrito */ 
	public final static int BOLD             = 0x01;  /* bold font                  */
	/** Fonte itálica */
	public final static int ITALIC           = 0x02;  /* italic font                */
	/** Fonte sublinhada */
	public final static int UNDERLINED       = 0x04;  /* underlined font            */
	/** Fonte tachada */
	public final static int STRIKE_THRU      = 0x08;  /* strike thru                */
	/** Fonte com cores invertidas */
	public final static int REVERSED         = 0x10;  /* font used with background  */
	/** Fonte com tarjas em cima */
	public final static int OVERLINED        = 0x20;  /* overlined                  */
	/** Fonte com tarjas ao lado */
	public final static int LEFTLINED        = 0x40;  /* left line                  */
	/** Fonte selecionada */
	public final static int SELECTED         = 0x80;  /* used for selected text     */
		
	private static final java.lang.String lib = "Printer";
	/**
	 * Starting value of ret in each method. Every branch assigns ret, so the result always comes
	 * from the chosen printer.
	 */
	private static int PRINTER_ERROR = -1;

	/* Quando verdadeiro, as chamadas são repassadas para SmartphonePrinter */
	public static boolean isSmartPhone = false;
	
	/**
	 * Limpa o buffer de impressão sem imprimir registros pendentes.  
	 * @return Inteiro com o resultado da operação<br/>
	 * <li type="circle">0 em caso de sucesso</li>
	 * <li type="circle">maior que 0 em caso de falha</li>
	 */
	public static int clearScreen() {
		// isSmartPhone is read on every call, so changing it redirects the next call.
		int ret = PRINTER_ERROR;
		if (isSmartPhone) ret = SmartphonePrinter.clearScreen();
		else
		ret = POSPrinter.clearScreen();
		return ret;
	}
	
	/**
	 * Fecha o canal de escrita com a impressora.
	 * @return Inteiro com o resultado da operação<br/>
	 * <li type="circle">2107 em caso de timeout</li>
	 * <li type="circle">1 em caso de falha</li>
	 * <li type="circle">código &lt;&gt; 0 em caso de sucesso</li>
	 */
	public static java.lang.String close() {		
		Timber.d("Calling printer close");
		java.lang.String ret = "";
		// Exactly one of the two closes runs, and its string result is returned.
		if (isSmartPhone) ret = SmartphonePrinter.close();
		else
		ret = POSPrinter.close();
		return ret;
	}
	
	/**
	 * Recupera o canal de escrita com a impressora. 
	 * @return Inteiro com o resultado da operação<br/>
	 * <li type="circle">2107 em caso de timeout</li>
	 * <li type="circle">1 em caso de falha</li>
	 * <li type="circle">código &lt;&gt; 0 em caso de sucesso</li>
	 */
	public static java.lang.String open() {
		Timber.d("Calling printer open");
		java.lang.String ret = "";
		// Exactly one of the two opens runs, and its string result is returned.
		if (isSmartPhone) ret = SmartphonePrinter.open();
		else
		ret = POSPrinter.open();
		return ret;
	}
	
	/**
	 * Versão compacta da rotina printLn.
	 * @param line - string: linha de caracteres a ser impressa.
	 * @return Inteiro com o resultado da operação
	 * <li type="circle">código 0 de sucesso</li>
	 * <li type="circle">código &lt;&gt; 0 em caso de falha</li>
	 */
	public static int print(java.lang.String line) {
		int ret = PRINTER_ERROR;
		// Logs the full line text at debug level before printing.
		Timber.d("Calling printer print(" + line + ") -> printLn");
		// On the POS side this goes to POSPrinter.printLn rather than POSPrinter.print. Both send
		// the same script call.
		if (isSmartPhone) ret = SmartphonePrinter.print(line);
		else
			ret = POSPrinter.printLn(line);
		return ret;
	}
	
	/**
	 * Faz a impressão de um dado alfanumérico.  
	 * @param line - string: linha de caracteres a ser impressa.
	 * @param style - inteiro: modo de impressão (BOLD, DOUBLE_HEIGHT, DOUBLE_WIDTH, FONTA, FONTB).
	 * @param compress - se verdadeiro, a fonte será comprimida.
	 * @return Inteiro com o resultado da operação
	 * <li type="circle">código 2107 em caso de timeout</li>
	 * <li type="circle">código 1 em caso de falha</li>
	 * <li type="circle">código 0 em caso de sucesso</li>
	 */
	public static int printEx(java.lang.String line, int style, boolean compress) {
		int ret = PRINTER_ERROR;
		Timber.d("Calling printer printEx(" + line + ", " + style + ", " + compress + ")");
		if (isSmartPhone) ret = SmartphonePrinter.printEx(line, style, compress);
		else
			ret = POSPrinter.printEx(line, style, compress);
		return ret;
	}
	
	/**
	 * Same as printEx(line, style, compress) with the order swapped so compress can come first.
	 * Both overloads reach the same delegate call.
	 */
	public static int printEx(java.lang.String line, boolean compress, int style) {
		int ret = PRINTER_ERROR;
		Timber.d("Calling printer printEx(" + line + ", " + compress + ", " + style + ")");
		if (isSmartPhone) ret = SmartphonePrinter.printEx(line, style, compress);
		else
			ret = POSPrinter.printEx(line, style, compress);
		return ret;
	}

	
	/**
	 * Imprime uma imagem BMP previamente cadastrada no terminal.
	 * @param id - string: identificador do arquivo BMP cadastrado no terminal. É possível cadastrar até 10 imagens.
	 * @return Inteiro com o resultado da operação
	 * <li type="circle">2107 em caso de timeout</li>
	 * <li type="circle">1 em caso de falha</li>
	 * <li type="circle">código 0 em caso de sucesso</li>
	 */
	public static int printLogo(java.lang.String id) {
		int ret = PRINTER_ERROR;
		
		Timber.d("Calling printer printLogo(" + id + ")");
			if (isSmartPhone) ret = SmartphonePrinter.printLogo(id);
			else
				ret = POSPrinter.printLogo(id);
			return ret;
	}
	
	/**
	 * Faz a impressão de uma linha de caracteres na cor default e num estilo de impressão normal.
	 * @param line - string: linha de caracteres a ser impressa.
	 * @return Inteiro com o resultado da operação
	 * <li type="circle">código 2107 em caso de timeout</li>
	 * <li type="circle">código 1 em caso de falha</li>
	 * <li type="circle">código 0 em caso de sucesso</li>
	 */
	public static int printLn(java.lang.String line) {
		int ret = PRINTER_ERROR;
		Timber.d("Calling printer printLn(" + line + ")");
		if (isSmartPhone) ret = SmartphonePrinter.printLn(line);
		else
			ret = POSPrinter.printLn(line);
		return ret;
	}

	/**
	 * Altera o modo de impressão sobre a altura do caractere.
	 * @param mode - inteiro: modo de impressão
	 * <li type="circle">0: retorna ao modo normal;</li>
	 * <li type="circle">1: duplica a altura do caractere.</li>
	 * @return true em caso de sucesso, e falso em caso de falha.
	 */
	public static boolean setHeightMode(int mode) {
		boolean ret;
		if (isSmartPhone) ret = SmartphonePrinter.setHeightMode(mode);
		else
			ret = POSPrinter.setHeightMode(mode);
		return ret;
	}
	
	/**
	 * Altera o modo de impressão sobre a altura do caractere.
	 * @param mode - double: modo de impressão
	 * <li type="circle">0: retorna ao modo normal;</li>
	 * <li type="circle">1: duplica a altura do caractere.</li>
	 * @return true em caso de sucesso, e falso em caso de falha.
	 */
	public static boolean setHeightMode(double mode) {
		boolean ret;
		// Kept separate from the int overload so the POS side receives a double and sends it with
		// a decimal point.
		if (isSmartPhone) ret = SmartphonePrinter.setHeightMode(mode);
		else
			ret = POSPrinter.setHeightMode(mode);
		return ret;
	}
	
	/**
	 * Permite alterar o modo de impressão sobre largura do caractere representados logicamente por, inteiro, double.
	 * @param mode - inteiro: modo de impressão definido como:
	 * <li type="circle">0: retorna ao modo normal;</li>
	 * <li type="circle">1: duplica a largura do caractere.</li>
	 * @return true em caso de sucesso, e falso em caso de falha.
	 */
	public static boolean setWidthMode(int mode) {
		boolean ret;
		if (isSmartPhone) ret = SmartphonePrinter.setWidthMode(mode);
		else
			ret = POSPrinter.setWidthMode(mode);
		return ret;
	}
	
	/**
	 * Permite alterar o modo de impressão sobre largura do caractere representados logicamente por, inteiro, double.
	 * @param mode - double: modo de impressão definido como:
	 * <li type="circle">0: retorna ao modo normal;</li>
	 * <li type="circle">1: duplica a largura do caractere.</li>
	 * @return true em caso de sucesso, e falso em caso de falha.
	 */
	public static boolean setWidthMode(double mode) {
		boolean ret;
		if (isSmartPhone) ret = SmartphonePrinter.setWidthMode(mode);
		else
			ret = POSPrinter.setWidthMode(mode);
		return ret;
	}

	/**
	 * On a POS device the listener is ignored. POSPrinter.setOnDialogListener does nothing either
	 * way.
	 */
	public static void setOnDialogListener(PwDialogInterface.OnRequestListener listener) {
		if (isSmartPhone) SmartphonePrinter.setOnDialogListener(listener);
	}
}
