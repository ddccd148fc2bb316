package com.renmevik.wmlsjava;

/**
 * Static facade over the "PINPad" script library. Each method builds one call as text, such as
 * "PINPad.getCard('x')", and returns its integer result unchanged. String arguments are inserted
 * verbatim between single quotes. Int arguments are inserted as decimal digits with no quotes.
 */
public class PINPad extends Wmls2Java implements ResultCode {
	static final java.lang.String lib = "PINPad";
	
	/**
	 * Result codes from the getCard and getParameter contracts: 0 is success and 20 means the
	 * table is not loaded.
	 */
	public static int PP_OK = 0;
	public static int PP_TABEXP = 20;

	/**
	 * When set, checkCard() calls this instead of the script library. It is static, so it is
	 * shared by every caller. Assigning null restores the script call.
	 */
	public static CheckCardInterface checkCardInterface = null;

	//Chamadas
	
	/**
	 * Cancela a operação em curso
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int abort() {
		// The code from the library is passed through without interpretation.
		return wj.wmlsLibCallIEx("PINPad.abort()");
	}
	
	/**
	 * Executa um teste de cartão para cartão no slot SAM.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código negativo em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int cardTest() {
		// This call reverses the usual convention: a negative code means success, so callers must
		// not test for 0 here.
		return wj.wmlsLibCallIEx("PINPad.cardTest()");
	}
	
	/**
	 * Altera um parâmetro de uma das etapas de execução realizadas durante o método getCard.
	 * @param param - string: string no formato "&lt;campos adicionais&gt;".
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- code 0 em caso de sucesso.</li>
	 * <li>- code maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int changeParameter(java.lang.String param) {
		// param is sent as one quoted string. Per the contract it changes a step of getCard, so it
		// has to be called before getCard to have effect.
		return wj.wmlsLibCallIEx("PINPad.changeParameter('" + param + "')");
	}
	
	/**
	 * Análise de presença do cartão.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int checkCard() {
		// With no delegate this sends the same script call as checkSmart(), so by default both
		// methods behave identically.
		if (checkCardInterface == null) {
			return wj.wmlsLibCallIEx("PINPad.checkSmart()");
		}
		else
			return checkCardInterface.checkCard();		
	}
	
	/**
	 * Memoriza uma chave criptográfica previamente carregada no PCI.
	 * @param keyDescr - string: string no formato &lt;tipo da chave&gt;, &lt;índice da chave&gt;
	 * @param description - string: string no formato &lt;descrição&gt;
	 * @return
	 */
	public static int checkEvent(java.lang.String keyDescr, java.lang.String description, int timeOut) {
		// timeOut is the only unquoted argument. For example, checkEvent("K,1", "desc", 500) sends
		// "PINPad.checkEvent('K,1', 'desc', 500)".
		return wj.wmlsLibCallIEx("PINPad.checkEvent('" + keyDescr + "', '" + description + "', " + timeOut + ")");
	}
	
	/**
	 * Análise de presença do teclado PIN.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int checkKey() {
		return wj.wmlsLibCallIEx("PINPad.checkKey()");
	}
	
	/**
	 * Análise de presença do cartão.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int checkSmart() {
		return wj.wmlsLibCallIEx("PINPad.checkSmart()");
	}
	
	/**
	 * Troca de informações com o terminal de pagamento através do PCI.
	 * @param request - string: commando ASCII hexadecimal conforme formato da norma ISO7816.
	 * @param response - string: resposta ASCII hexadecimal
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int chipDirect(java.lang.String request, java.lang.String response) {
		// Java strings are immutable, so response only names where the answer goes. The argument
		// itself is never filled in.
		return wj.wmlsLibCallIEx("PINPad.chipDirect('" + request + "', '" + response + "')");
	}
	
	/**
	 * Encerra o contato com o PCI
	 * @param cmd - string: string com tag e tamanho.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código maior que 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int close(java.lang.String cmd) {
		// Unlike most calls here, close and open report success with a value greater than 0 and
		// failure with 0.
		return wj.wmlsLibCallIEx("PINPad.close('" + cmd + "')");
	}
	
	/**
	 * Associa o PAN com uma chave de trabalho para futuros processos de cifragem com a função encryptBuffer.
	 * @param account - string &lt;variável containing the account used?&gt;
	 * @param wkIndex - string: string no formato &lt;WK Index&gt;
	 * @return
	 */
	public static int defineWKPAN(java.lang.String account, java.lang.String wkIndex) {
		// Per the contract, this pairing is what later encryptBuffer calls use, so it comes first.
		return wj.wmlsLibCallIEx("PINPad.defineWKPAN('" + account + "', '" + wkIndex + "')");
	}
	
	/**
	 * Executa um display.
	 * @param line - string: linha ASCII à ser apresentada
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int display(java.lang.String line) {
		return wj.wmlsLibCallIEx("PINPad.display('" + line + "')");
	}
	
	/**
	 * Permite cifrar uma informação altamente sensível do transacional (e.g. PAN, CVV) com base na resposta do terminal
	 * @param outBuff - string %CipheredBuffer variável ASCII hexadecimal
	 * @param encVar - string variável Key Serial Number
	 * @param inBuff - string variável ASCII hexadecimal
	 * @return - inteiro com o resultado da operação:
	 * <ul>
	 * <li>- PP_OK em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int encryptBuffer(java.lang.String outBuff, java.lang.String encVar, java.lang.String keyTypeIdx, java.lang.String inBuff) {
		// outBuff and encVar name output variables, as in chipDirect. The sent order is fixed:
		// outBuff, encVar, keyTypeIdx, inBuff.
		return wj.wmlsLibCallIEx("PINPad.encryptBuffer('" + outBuff + "', '" + encVar + "', '" + keyTypeIdx + "', '" + inBuff + "')");
	}
	
	/**
	 * Permite cifrar uma informação altamente sensível do transacional (e.g. PAN, CVV) com base na resposta do terminal
	 * @param outBuff - string %CipheredBuffer
	 * @param inBuff - string
	 * @return
	 */
	public static int encryptBufferEnhanced(java.lang.String outBuff, java.lang.String inBuff) {
		return wj.wmlsLibCallIEx("PINPad.encryptBufferEnhanced('" + outBuff + "', '" + inBuff + "')");
	}
	
	/**
	 * Permite a geração em bloco de todas as informações relacionadas ao chip através da geração das chaves de sessão.
	 * @param amount - string: &lt;Amount&gt;: variáveis ou campos
	 * @param txType - string: &lt;Transaction Type&gt;: campo ASCII hexadecimal com 2 caracteres.
	 * @return
	 */
	public static int finishChip(java.lang.String amount, java.lang.String txType) {
		// txType is a 2-character hex field but is still sent quoted, like amount.
		return wj.wmlsLibCallIEx("PINPad.finishChip('" + amount + "', '" + txType + "')");
	}
	
	/**
	 * Executa um comando gernérico.
	 * @param boxCommand - string: Comando ASC conforme documentação HSMBox
	 * @param boxResponse - string: Resposta ASC conforme documentação HSMBox
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int genericCmd(java.lang.String boxCommand, java.lang.String boxResponse) {
		return wj.wmlsLibCallIEx("PINPad.genericCmd('" + boxCommand + "', '" + boxResponse + "')");
	}
	
	/**
	 * Solicita ao terminal PCI a geração do Certificado RKM.
	 * @return - inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int genTKCertificate() {
		return wj.wmlsLibCallIEx("PINPad.genTKCertificate()");
	}
	
	/**
	 * Permite trazer os dados cadastrais do cartão que está inserido no slot e disponível para operação.
	 * @param parameters - string: &lt;campos adicionais&gt;
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>PP_OK (0) em caso de sucesso.</li>
	 * <li>PP_TABEXP (20) em caso de tabela não carregada.</li>
	 * <li>código maior que 0 em caso de outro erro.</li>
	 * </ul>
	 */
	public static int getCard(java.lang.String parameters) {
		// PP_TABEXP (20) means the table is not loaded, so it has to be told apart from other
		// non-zero failures.
		return wj.wmlsLibCallIEx("PINPad.getCard('" + parameters + "')");
	}
	
	/**
	 * Permite obter a versão de microcódigo do módulo contct less.
	 * @param pv - string: variável com a versão de microcódigo do módulo contct less.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getCtlsVersion(java.lang.String pv) {
		// pv names the variable that receives the version. The Java string passed in is not
		// changed.
		return wj.wmlsLibCallIEx("PINPad.getCtlsVersion('" + pv + "')");
	}
	
	/**
	 * Permite obter o status da leitura das trilhas de DUKPT
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>OCDST_LOADED (0) - Loaded. User created the key it is not burned in the device.</li>
	 * <li>OCDST_BURNED (1) - Burned. Remote key injection is finished. We cannot load keys and no key will be transmitted.</li>
	 * <li>OCDST_READY (2) - Ready to use. Remote key injection is prepared but not done. We are ready to use the keys.</li>
	 * <li>OCDST_MAIN_KEY_LOADED (8) - Main key loaded/burned, and remote key injection not started yet.</li>
	 * <li>código maior que 0 em caso de outro erro.</li>
	 * </ul>
	 */
	public static int getDUKPTStatus() {
		// 0, 1, 2 and 8 are statuses, not errors, so a non-zero result does not by itself mean
		// failure.
		return wj.wmlsLibCallIEx("PINPad.getDUKPTStatus()");
	}
	
	/**
	 * Solicita ao terminal o registro da transação anterior.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getHistory() {
		return wj.wmlsLibCallIEx("PINPad.getHistory()");
	}
	
	/**
	 * Permite obter informações sobre o bloco de desenvolvimento de software.
	 * @param request - string: &lt;type of requested information&gt;
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getInfo(java.lang.String request) {
		return wj.wmlsLibCallIEx("PINPad.getInfo('" + request + "')");
	}
	
	/**
	 * Recupera a tecla pressionada
	 * @param timeOut - string: tempo em milissegundos para aguardar o pressionamento da tecla no teclado PIN.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código negativo em caso de tecla preessionada com sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getKey(java.lang.String timeOut) {
		// timeOut is a string here, so it is quoted: getKey("5000") sends "PINPad.getKey('5000')".
		// As with cardTest, a negative result means success.
		return wj.wmlsLibCallIEx("PINPad.getKey('" + timeOut + "')");
	}
	
	/**
	 * Obtém a KSN que acompanhou a chave simétrica na sua instalação.
	 * @return
	 */
	public static int getKSN() {
		return wj.wmlsLibCallIEx("PINPad.getKSN()");
	}
	
	/**
	 * Obtém a KSN que acompanhou a chave simétrica na sua instalação.
	 * @return
	 */
	public static int getKSNEx(java.lang.String ksn) {
		// ksn names the variable that receives the KSN. The Java argument itself stays as passed.
		return wj.wmlsLibCallIEx("PINPad.getKSNEx('" + ksn + "')");
	}
	
	/**
	 * Solicita a captura do valor de determinados parâmetros envolvidos no processo diálogo com o PCI.
	 * @param response - string: &lt;valor de resposta&gt;
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- PP_OK (0) em caso de sucesso.</li>
	 * <li>- PP_TABEXP (20) em caso de tabela não carregada.</li>
	 * <li>- Código maior que 0 em caso de outro erro.</li>
	 * </ul>
	 */
	public static int getParameter(java.lang.String response) {
		return wj.wmlsLibCallIEx("PINPad.getParameter('" + response + "')");
	}
	
	/**
	 * Captura a senha (PIN) digitada no PCI e recupera o bloco criptografado.
	 * @param pinBlock - string: Bloco PIN ASCII hexadecimal.
	 * @param encVar - string: Variável referente à Key Serial Number (ASCII hexadecimal).
	 * @param keyTypeIdx - string : &lt;Key Type&gt; and &lt;Key Index&gt; campos no formato ASCII hexadecimal padrão pinblock formato ISO 9564-1.
	 * @param workingKey - string: &lt;Working Key Pair&gt;: campos referente à Key Serial Number e ao bloco PIN ASCII hexadecimal.
	 * @param account - string: &lt;PAN Account&gt;: número de cartão
	 * @param parameters - string: &lt;número de caracteres do PIN&gt;: campo numérico
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getPIN(java.lang.String pinBlock, java.lang.String encVar, java.lang.String keyTypeIdx, java.lang.String workingKey, java.lang.String account, java.lang.String parameters) {
		// All six arguments are sent quoted in this fixed order. pinBlock and encVar name the
		// variables that receive the PIN block and the KSN.
		return wj.wmlsLibCallIEx("PINPad.getPIN('" + pinBlock + "', '" + encVar + "', '" + keyTypeIdx + "', '" + workingKey + "', '" + account + "', '" + parameters + "')");
	}
	
	/**
	 * Adiciona um campo de entrada de dados para um modo estendido de captura do PIN.
	 * @param size - integer: tamanho do bloco do PIN
	 * @param parameters - string: parâmetros
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getPINAddField(int size, int pos, java.lang.String parameters) {
		// size and pos are sent unquoted: getPINAddField(4, 2, "p") sends
		// "PINPad.getPINAddField(4, 2, 'p')". Fields are added between getPINBegin and getPINEnd.
		return wj.wmlsLibCallIEx("PINPad.getPINAddField(" + size + ", " + pos + ", '" + parameters + "')");
	}
	
	/**
	 * Inicia o modo de entrada estendida de PIN.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getPINBegin() {
		// Opens the extended PIN entry sequence: getPINBegin, then getPINAddField calls, then
		// getPINEnd.
		return wj.wmlsLibCallIEx("PINPad.getPINBegin()");
	}
	
	/**
	 * Finaliza o modo de entrada estendida de PIN.
	 * @param pp - string: campo ASCII hexadecimal
	 * @param parameters - string: &lt;Key Type&gt;: campo numérico com 2 caracteres;
	 * @param globalSeed - string: &lt;Key Serias Number&gt;: campo ASCII hexadecimal
	 * @param hash - string: &lt;variável onde o hash será armazenado&gt;: campo ASCII hexadecimal
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getPINEnd(java.lang.String pp, java.lang.String parameters, java.lang.String globalSeed, java.lang.String hash) {
		// hash names the variable where the hash is stored. The Java string is not filled in.
		return wj.wmlsLibCallIEx("PINPad.getPINEnd('" + pp + "', '" + parameters + "', '" + globalSeed + "', '" + hash + "')");
	}
	
	/**
	 * Retorna o timestamp de quando o reader PCI foi ligado.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int getTimeStamp() {
		return wj.wmlsLibCallIEx("PINPad.getTimeStamp()");
	}
	
	/**
	 * Permite a geração em bloco de todas as informações relacionadas ao chip através da geração das chaves de sessão.
	 * @param workingKey - string: Working Keys: Variável ASCII hexadecimal das tags EMV e seus valores.
	 * @param amount - string: Amount: Manual
	 * @param pv - string: Transaction data profiles: Variável ASCII hexadecimal que permite a parametrização das informações
	 *             que deverão ser enviadas juntamente com o cartão EMV
	 * @param tags - string: Tags to send: Variável ASCII hexadecimal
	 * @param sam - string: Identificação do SAM (slot) para operação: string com 2 caracteres:
	 *          - 00 seleciona o 1° SAM;
	 *          - 01 seleciona o 2° SAM;
	 *          - 02 seleciona o 3° SAM;
	 *          - 03 seleciona o 4° SAM;
	 *          - default é 01.
	 * @param tagsRetrieve - string: List of tags to retrieve: Variável ASCII hexadecimal
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int goOnChip(java.lang.String workingKey, java.lang.String amount, java.lang.String pv, java.lang.String tags, java.lang.String sam, java.lang.String tagsRetrieve, java.lang.String tagsMofified) {
		// tagsMofified is sent as the last argument. sam picks the SAM slot, "00" to "03".
		return wj.wmlsLibCallIEx("PINPad.goOnChip('" + workingKey + "', '" + amount + "', '" + pv + "', '" + tags + "', '" + sam + "', '" + tagsRetrieve + "', '" + tagsMofified + "')");
	}
	
	/**
	 * Permite a geração em bloco de todas as informações relacionadas ao chip através da geração das chaves de sessão.
	 * @param workingKey - string: Working Keys: Variável ASCII hexadecimal das tags EMV e seus valores.
	 * @param amount - string: Amount: Manual
	 * @param pv - string: Transaction type: Variável ASCII hexadecimal
	 * @param tags - string: Tags to send: Variável ASCII hexadecimal
	 * @param sam - string: Identificação do SAM (slot) para operação: string com 2 caracteres:
	 *          - 00 seleciona o 1° SAM;
	 *          - 01 seleciona o 2° SAM;
	 *          - 02 seleciona o 3° SAM;
	 *          - 03 seleciona o 4° SAM;
	 *          - default é 01.
	 * @param tagsRetrieve - string: List of tags to retrieve: Variável ASCII hexadecimal
	 * @param tagsMofified - string: List of modified tags: Variável ASCII hexadecimal
	 * @param force - string: Forçar processamento offline: Variável string: se "0" o processamento ficará open line; se "1" forçará processamento offline
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int goOnChipEx(java.lang.String workingKey, java.lang.String amount, java.lang.String pv, java.lang.String tags, java.lang.String sam, java.lang.String tagsRetrieve, java.lang.String tagsMofified, java.lang.String force) {
		// force is the text "0" or "1" and is quoted like every other argument here.
		return wj.wmlsLibCallIEx("PINPad.goOnChipEx('" + workingKey + "', '" + amount + "', '" + pv + "', '" + tags + "', '" + sam + "', '" + tagsRetrieve + "', '" + tagsMofified + "', '" + force + "')");
	}
	
	/**
	 * Obtém a lista de identificadores de todos os PCIs conectados.
	 * @param deviceList - string: variável em modo lista onde a string de identificadores (Vendor/ProductID) será retornada
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int listDevices(java.lang.String deviceList) {
		return wj.wmlsLibCallIEx("PINPad.listDevices('" + deviceList + "')");
	}
	
	/**
	 * Neutraliza a chave pública do terminal PCI
	 * @param aids - string: campo ASCII hexadecimal relativo à chave pública do PCI
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int loadIPK(java.lang.String aids) {
		return wj.wmlsLibCallIEx("PINPad.loadIPK('" + aids + "')");
	}
	
	/**
	 * Carga de tabela.
	 * @param status - string: campo ASCII hexadecimal de status. Os caracteres podem variar de 00 a FF.
	 *          Recomendamos o seg uinte padrão:
	 *          - 00 -&gt; Início do processo da análise de aplicação (início de fluxo);
	 *          - 01 -&gt; Processamento do GPO;
	 *          - 02 -&gt; Processamento dos CDOL 1 e 2;
	 *          - 03 a 0F -&gt; Leitura do Application  File Locator;
	 *          - 10 -&gt; Captura das tags do cartão e validação dos dados inseridos;
	 *          - 11 -&gt; Offline Plain text  Passed;
	 *          - 12 -&gt; Offline Enciphered PIN Passed (processamento do challenge para uma operação onlinepin do contactless);
	 *          - 13 -&gt; Offline Data Authentication;
	 *          - 14 -&gt; Processamento do Processing Restrictions;
	 *          - 15 -&gt; Processamento do Terminal Risk Management;
	 *          - 16 -&gt; Processamento do Card Holder Verification;
	 *          - 17 -&gt; Processamento do Card Risk Management;
	 *          - 18 -&gt; Processo de decisão offline para cartões online only;
	 *          - 19 -&gt; Processo de decisão offline para cartões com restrição online;
	 *          - 1A -&gt; Processo de decisão online para cartões com restrição online;
	 *          - 1B -&gt; Processamento da operação (low-value cash) para cartões qVSDC;
	 *          - 1C -&gt; Processamento da operação (sem CVM) para cartões qVSDC;
	 *          - 1D -&gt; Processamento da operação (signature) para cartões qVSDC;
	 *          - 1E -&gt; Processamento da operação (onlinepin) para cartões qVSDC;
	 *          - 1F -&gt; Processamento da operação (modo 1) para cartões MSD (no_cvm);
	 *          - 20 -&gt; Processamento da operação (modo 2) para cartões MSD (cvm);
	 *          - 21 -&gt; Solicitação do CDA do cartão MSD em transações qVSDC;
	 *          - 22 -&gt; GENERATE AC (TC, ARQC ou AAC);
	 *          - 23 -&gt; Processamento da operação (no_cvm);
	 *          - 24 -&gt; Processamento da operação (signature);
	 *          - 25 -&gt; Processamento da operação (onlinepin);
	 *          - 26 -&gt; Processamento da operação (offline plain pin);
	 *          - 27 -&gt; Processamento &lt;csu&gt; para cartões IPS;
	 *          - 28 -&gt; Processamento dos dados de transação para gravação em memória para cartões IPS;
	 *          - 29 -&gt; Processamento da resposta do servidor para gravação em cartão para cartões IPS;
	 *          - 2A -&gt; Processamento da operação cartões IPS;
	 *          - 2B a FE -&gt; Reservado para uso futuro;
	 *          - FF -&gt; reservado para detecção de erro no campo &lt;status&gt;.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int loadTable(java.lang.String status) {
		// status is a two-character hex string from 00 to FF. FF is reserved for error detection
		// in the field itself.
		return wj.wmlsLibCallIEx("PINPad.loadTable('" + status + "')");
	}
	
	/**
	 * Encerra o processo de carga de tabela.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- code 0 em caso de sucesso.</li>
	 * <li>- code maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int loadTableEnd() {
		return wj.wmlsLibCallIEx("PINPad.loadTableEnd()");
	}
	
	/**
	 * Inicia o processo de carga de tabela do chip.
	 * @param index - string: &lt;tab source file&gt;: campo ASCII hexadecimal identificador do comando que possuirá sua tabela atualizada:
	 *          - 00 -&gt; tabela de taxonomias;
	 *          - 04 -&gt; tabela de risco e cvm;
	 *          - 08 a 0F -&gt; reservado &lt;tab key file id&gt;: campo numérico correspondente ao bloco de chaves do tab source file.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int loadTableInit(java.lang.String index) {
		// Starts a table load. Records follow through loadTableRec, and loadTableEnd closes the
		// sequence.
		return wj.wmlsLibCallIEx("PINPad.loadTableInit('" + index + "')");
	}
	
	/**
	 * Permite a gravação de uma tabela no PCI. O método possibilita a gravação de um tab source file e de um tab key file.
	 * @param record - string: &lt;tab record&gt;: campo string referente ao campo TLV do tab source file. Para o tab key file o campo é ASCII hexadecimal.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int loadTableRec(java.lang.String record) {
		return wj.wmlsLibCallIEx("PINPad.loadTableRec('" + record + "')");
	}
	
	/**
	 * Possibilita a abertura da conexão com o PCI.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código maior que 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int open() {
		// Success here is a value greater than 0, the reverse of most PINPad calls.
		return wj.wmlsLibCallIEx("PINPad.open()");
	}
	
	/**
	 * Aguarda a retirada física do cartão do slot de entrada do leitor.
	 * @param timeOut - string: tempo em milissegundos para aguardar a remoção do cartão.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int removeCard(java.lang.String timeOut) {
		// timeOut is a string of milliseconds and is sent quoted.
		return wj.wmlsLibCallIEx("PINPad.removeCard('" + timeOut + "')");
	}
	
	/**
	 * Define um dado formatado para ser enviado ao terminal junto com o Get Card.
	 * @param tag - string: string no formato ASCII hexadecimal
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int setFormattedValue(java.lang.String tag) {
		return wj.wmlsLibCallIEx("PINPad.setFormattedValue('" + tag + "')");
	}
	
	/**
	 * Invoca o formato de PIN bypass durante o get card.
	 * @param index - string: string no formato &lt;índice da tabela de teclado no formato &lt;ASCII decimal&gt;&gt;
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int setPinBypass(java.lang.String index) {
		return wj.wmlsLibCallIEx("PINPad.setPinBypass('" + index + "')");
	}
	
	/**
	 * Captura o identificador do PCI.
	 * @param iLedStyle - inteiro com o representando o LED de espera.
	 * <ul>
	 * <li>0 -&gt; LED apagado</li>
	 * <li>1 -&gt; LED aceso</li>
	 * <li>n -&gt; LED piscando, onde "n" define o tempo em milissegundos para o acionamento. Pode variar de 2 a 255.</li>
	 * </ul>
	 * 
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int setup(java.lang.String iLedStyle) {
		// iLedStyle is text holding 0 (off), 1 (on), or 2 to 255 (blink time in ms). For example,
		// setup("100") sends "PINPad.setup('100')".
		return wj.wmlsLibCallIEx("PINPad.setup('" + iLedStyle + "')");
	}
	
	/**
	 * Permite ao terminal PCI alimentar todas as variáveis de resultado do processo de verificação de um cartão EMV (chip) ou contactless.
	 * @return inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código 0 em caso de sucesso.</li>
	 * <li>- código maior que 0 em caso de falha.</li>
	 * </ul>
	 */
	public static int setVVP() {
		return wj.wmlsLibCallIEx("PINPad.setVVP()");
	}

	/**
	 * Replacement for checkCard(). Implementations should keep its codes: 0 for success and
	 * greater than 0 for failure.
	 */
	public interface CheckCardInterface {
		public int checkCard();
	}
	
}
