package com.renmevik.wmlsjava;

/**
 * Static facade over the "RecordStore" script library. iRs is the handle from openStore. Ints are
 * sent unquoted and strings quoted: addRecord(3, "A;B") sends "RecordStore.addRecord(3, 'A;B')".
 */
public class RecordStore extends Wmls2Java {

	static final java.lang.String lib = "RecordStore";
	
	/**
	 * Adiciona um registro a uma base de dados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sRecord - string: registro a ser gravado: ASCII caracter.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 */
	public static int addRecord(int iRs, java.lang.String sRecord) {
		// Success is 1 per the contract, so callers should compare to 1 rather than 0.
		return wj.wmlsLibCallIEx(lib + ".addRecord(" + iRs + ", '" + wmlsString(sRecord) + "')");
	}
	
	/**
	 * Adiciona bloco de dados a uma base de dados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param lsVarList - lista: lista de variáveis que compõe o registro: ASCII caracter.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 */
	public static int addRecordFromVars(int iRs, java.lang.String lsVarList) {
		// lsVarList is a list of variable names sent as a single quoted string.
		return wj.wmlsLibCallIEx(lib + ".addRecordFromVars(" + iRs + ", '" + lsVarList + "')");
	}
	
	/**
	 * Execução semelhante à função getLastRecordId, porém retorna posição e anexa string a ela.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sRecord - string: registro a ser gravado: ASCII caracter.
	 * @return Resultado da função.
	 */
	public static int appendLastRecord(int iRs, java.lang.String sRecord) {
		// Adds sRecord to the last record of iRs. The library result is passed through unchanged.
		return wj.wmlsLibCallIEx(lib + ".appendLastRecord(" + iRs + ", '" + wmlsString(sRecord) + "')");
	}
	
	/**
	 * Fecha a base de dados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int closeStore(int iRs) {
		// closeStore takes the handle, while createDatabase, defragStore and deleteStore take the
		// database name.
		return wj.wmlsLibCallIEx(lib + ".closeStore(" + iRs + ")" );
	}
	
	/**
	 * Cria base de dados.
	 * @param sDbName - string: nome da base de dados.
	 * @param lsStructure - lista: estrutura do banco.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 */
	public static int createDatabase(java.lang.String sDbName, java.lang.String lsStructure) {
		// lsStructure describes every field of the new database and is sent as one quoted string.
		return wj.wmlsLibCallIEx(lib + ".createDatabase('" + sDbName + "', '" + lsStructure + "')");
	}

	/**
	 * Executa a desfragmentação do store.
	 * @param sDbName - string: nome da base de dados.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 */
	public static int defragStore(java.lang.String sDbName) {
		return wj.wmlsLibCallIEx(lib + ".defragStore('" + sDbName + "')");
	}

	/**
	 * Remove registro da base de dados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param RecordId - inteiro: identificador do registro a ser excluído.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int deleteRecord(int iRs, int RecordId) {
		// Both ids are ints and are sent unquoted. The result is 1 on success and 0 on failure.
		return wj.wmlsLibCallIEx(lib + ".deleteRecord(" + iRs + ", " + RecordId + ")");
	}
	
	/**
	 * Remove base de dados.
	 * @param sDbName - string: nome da base de dados.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int deleteStore(java.lang.String sDbName) {
		// Works by name, so the store does not need an open handle.
		return wj.wmlsLibCallIEx(lib + ".deleteStore('" + sDbName + "')");
	}
	
	/**
	 * Remove view da base de dados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int deleteView(int iRs) {
		return wj.wmlsLibCallIEx(lib + ".deleteView(" + iRs + ")");
	}
	
	/**
	 * Retorna o identificador do primeiro registro existente na base de dados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return inteiro:
	 * <li type="circle">0 retorno indeterminado quando a base não está vazia</li>
	 * <li type="circle">base de registros inexistentes retorna -1</li>
	 */
	public static int findFirstRecord(int iRs) {
		// An empty store gives -1, so a result of 0 does not mean empty.
		return wj.wmlsLibCallIEx(lib + ".findFirstRecord(" + iRs + ")");
	}

	/**
	 * Posiciona num registro a partir da busca pela chave sKey.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return Inteiro:
	 * <li type="circle">0 registro não encontrado</li>
	 */
	public static int findNextMatchingRecord(int iRs) {
		// Continues from the position left by the last search. 0 means there is no further match.
		return wj.wmlsLibCallIEx(lib + ".findNextMatchingRecord(" + iRs + ")");
	}
	
	/**
	 * Posiciona o próximo registro na ordem.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return Inteiro:
	 * <li type="circle">0 registro não encontrado</li>
	 */
	public static int findNextRecord(int iRs) {
		// 0 means there is no next record, which is the usual loop end after findFirstRecord.
		return wj.wmlsLibCallIEx(lib + ".findNextRecord(" + iRs + ")");
	}

	/**
	 * Posiciona no próximo registro cuja parte da chave seja semelhante a chave pesquisada.
	 * @see findNextRecord().
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sKey - string: valor a ser buscado.
	 * @param iKeyPos - inteiro: posição inicial da chave de pesquisa.
	 * @param sField - string: número e tipo do delimitador.
	 * @param bReuse - booleano: define se o busca deve ser a partir do início da base de dados 
	 * ou se continua do posicionamento atual pelo findNextRecord(). 
	 * @return Inteiro:
	 * <li type="circle">1 registro encontrado</li>
	 * <li type="circle">0 não encontrado</li>
	 */
	public static int findPrefixRecord(int iRs, java.lang.String sKey, int iKeyPos, java.lang.String sField, boolean bReuse) {
		// sKey and sField are quoted, iKeyPos is unquoted, and bReuse is added through bool(). For
		// example, findPrefixRecord(3, "12", 1, ";", false) sends "RecordStore.findPrefixRecord(3,
		// '12', 1, ';', " followed by bool(false) and ")".
		return wj.wmlsLibCallIEx(lib + ".findPrefixRecord(" + iRs + ", '" + sKey + "', "
				 + iKeyPos + ", '" + sField + "', " + bool(bReuse) + ")");
	}
	
	/**
	 * Seleciona o registro pelo valor de sua chave.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sKey - string: valor a ser buscado.
	 * @param iKeyPos - inteiro: posição inicial da chave de pesquisa.
	 * @param sField - string: número e tipo do delimitador.
	 * @param bReuse - booleano: define se o busca deve ser a partir do início da base de dados 
	 * ou se continua do posicionamento atual pelo findNextRecord().
	 * @return Inteiro:
	 * <li type="circle">1 registro encontrado</li>
	 * <li type="circle">0 não encontrado</li>
	 */
	public static int findRecord(int iRs, java.lang.String sKey, int iKeyPos, java.lang.String sField, boolean bReuse) {	
		// Same argument layout as findPrefixRecord. bReuse picks between starting over and
		// continuing from findNextRecord's position.
		return wj.wmlsLibCallIEx(lib + ".findRecord(" + iRs + ", '" + sKey + "', "
								 + iKeyPos + ", '" + sField + "', " + bool(bReuse) + ")");
	}
	
	/**
	 * Posiciona num registro a partir da busca pela chave sKey que sejam iguais aos do findRecord.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sKey - string: valor a ser buscado.
	 * @param iKeyPos - inteiro: posição inicial da chave de pesquisa.
	 * @param sField - string: número e tipo do delimitador.
	 * @param bReuse - booleano: define se o busca deve ser a partir do início da base de dados 
	 * ou se continua do posicionamento atual pelo findNextRecord().
	 * @return Inteiro:
	 * <li type="circle">1 registro encontrado</li>
	 * <li type="circle">0 não encontrado</li>
	 */
	public static int findRepeatedRecord(int iRs, java.lang.String sKey, int iKeyPos, java.lang.String sField, boolean bReuse) {
		// Matches the same key as a previous findRecord. The result is 1 if found and 0 if not.
		return wj.wmlsLibCallIEx(lib + ".findRepeatedRecord(" + iRs + ", '" + sKey + "', "
				 + iKeyPos + ", '" + sField + "', " + bool(bReuse) + ")");
	}
	
	/**
	 * Obtém o identificador do último registro adicionado.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return Inteiro:
	 * <li type="circle">&gt;0 identificador do último registro incluído</li>
	 * <li type="circle">-1 tabela vazia</li>
	 */
	public static int getLastRecordId(int iRs) {
		// -1 marks an empty table, so check for it before using the id.
		return wj.wmlsLibCallIEx(lib + ".getLastRecordId(" + iRs + ")");
	}
	
	/**
	 * Retorna o identificador do próximo registro.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iRecordId - inteiro: identificador do registro.
	 * @return Inteiro:
	 * <li type="circle">0 registro não encontrado</li>
	 */
	public static int getNextRecordId(int iRs, int iRecordId) {
		// 0 means no record follows iRecordId.
		return wj.wmlsLibCallIEx(lib + ".getNextRecordId(" + iRs + ", " + iRecordId + ")");
	}
	
	/**
	 * Retorna o número de elementos de uma base de registros.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return Inteiro: número de elementos. Retorna -1 se tabela vazia
	 */
	public static int getNumRecords(int iRs) {
		// An empty table gives -1, not 0, so the result cannot be used directly as a count when
		// the table is empty.
		return wj.wmlsLibCallIEx(lib + ".getNumRecords(" + iRs + ")");
	}

	/**
	 * Seleciona o conteúdo de um registro.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iRecordId - inteiro: identificador do registro.
	 * @return Inteiro:
	 * <li type="circle">0 em caso de erro</li>
	 * <li type="circle">outros conteúdo do registro</li>
	 */
	public static java.lang.String getRecord(int iRs, int iRecordId) {
		// Uses the string call. Per the contract an error comes back as 0 instead of the record
		// contents.
		return wj.wmlsLibCallSEx(lib + ".getRecord(" + iRs + ", " + iRecordId + ")");
	}

	/**
	 * Retorna o tamanho do registro.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iRecordId - inteiro: identificador do registro.
	 * @return Inteiro:
	 * <li type="circle">0 em caso de erro</li>
	 */
	public static int getRecordSize(int iRs, int iRecordId) {
		// 0 is the error result, so it cannot be told apart from an empty record.
		return wj.wmlsLibCallIEx(lib + ".getRecordSize(" + iRs + ", " + iRecordId + ")");
	}

	/**
	 * Retorna o tamanho da base de registros.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @return Inteiro:
	 * <li type="circle">valor do tamanho da tabela</li>
	 */
	public static int getSize(int iRs) {
		return wj.wmlsLibCallIEx(lib + ".getSize(" + iRs + ")");
	}

	/**
	 * Seleciona uma variável de uma base de registros.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iRecordId - inteiro: identificador do registro.
	 * @param sField - string: o número e tipo do delimitador: caracter
	 * @return String: conteúdo da variável complexa após a separação
	 */ 
	public static java.lang.String getVarFromRecord(int iRs, int iRecordId, java.lang.String sField) {
		// Returns the field picked out by sField as text, through the string call.
		return wj.wmlsLibCallSEx(lib + ".getVarFromRecord(" + iRs + ", " + iRecordId + ", '" + sField + "')");
	}
	
	/**
	 * Abre o registro de dados.
	 * @param sBaseName - string: nome da base de dados.
	 * @param bCreateIfNecessary - booleano: se verdadeiro, após a abertura da base, o registro será bloqueado. 
	 * 							   Quaisquer operações que tentem deletar a tabela serão rejeitadas.
	 * @return Inteiro:
	 * <li type="circle">0 em caso de erro</li>
	 * <li type="circle">outros valores positivos identificadam o handle</li>
	 */
	public static int openStore(java.lang.String sBaseName, boolean bCreateIfNecessary) {
		// Returns a handle greater than 0 on success and 0 on failure. That handle is the iRs for
		// every other call.
		return wj.wmlsLibCallIEx(lib + ".openStore('" + sBaseName + "', " + bool(bCreateIfNecessary) + ")");
	}
	
	/**
	 * Aplica um filtro aos registros de uma base utilizando os parâmetros da chave identificada pelos argumentos passados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sKey - string: valor a ser buscado.
	 * @param iKeyPos - inteiro: posição inicial da chave.
	 * @param sField - string: número e tipo do delimitador.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setFilterView(int iRs, java.lang.String sKey, int iKeyPos, java.lang.String sField) {
		// Restricts the view of iRs to records whose key at iKeyPos matches sKey. The result is 1
		// on success and 0 on failure.
		return wj.wmlsLibCallIEx(lib + ".setFilterView(" + iRs + ", '" + sKey + "', "
								 + iKeyPos + ", '" + sField + "')");
	}
	
	/**
	 * Define a chave de ordenação.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iKeyPos - inteiro: posição da chave na ordenação.
	 * @param sField - string: sequência e tipo de ordenação.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setOrderKey(int iRs, int iKeyPos, java.lang.String sField) {
		// iKeyPos and sField define the sort. iKeyPos is unquoted.
		return wj.wmlsLibCallIEx(lib + ".setOrderKey(" + iRs + ", " + iKeyPos + ", '" + sField + "')");
	}	
	
	/**
	 *  Aplica um filtro de busca a uma base de dados utilizando os parâmetros da chave identificada pelos argumentos passados.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sKey - string: valor a ser buscado.
	 * @param iKeyPos - inteiro: posição inicial da chave.
	 * @param sField - string: número e tipo do delimitador.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setPrefixFilterView(int iRs, java.lang.String sKey, int iKeyPos, java.lang.String sField) {
		// Prefix form of setFilterView with the same argument layout.
		return wj.wmlsLibCallIEx(lib + ".setPrefixFilterView(" + iRs + ", '" + sKey + "', "
				 + iKeyPos + ", '" + sField + "')");
	}
	
	/**
	 * Define a chave de ordenação baseado em parte da chave
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iKeyPos - inteiro: posição inicial da chave.
	 * @param sField - string: número e tipo de delimitação.
	 * @param iTokenQty - inteiro: tamanho de partição da chave.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setPrefixOrderKey(int iRs, int iKeyPos, java.lang.String sField, int iTokenQty) {
		// iTokenQty is the last argument and is sent unquoted.
		return wj.wmlsLibCallIEx(lib + ".setPrefixOrderKey(" + iRs + ", " + iKeyPos + ", '" + sField + "', " + iTokenQty + ")");
	}
	
	/**
	 * Define uma chave por partição (prefix key).
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sKey - string: valor a ser buscado.
	 * @param iKeyPos - inteiro: posição inicial da chave.
	 * @param sField - string: número e tipo do delimitador.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setPrefixView(int iRs, java.lang.String sKey, int iKeyPos, java.lang.String sField) {
		return wj.wmlsLibCallIEx(lib + ".setPrefixView(" + iRs + ", '" + sKey + "', "
				 + iKeyPos + ", '" + sField + "')");
	}
	
	/**
	 * Grava registro na base de registros.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iRecordId - inteiro: identificador do registro.
	 * @param sRecord - string: registro a ser gravado.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setRecord(int iRs, int iRecordId, java.lang.String sRecord) {
		// Overwrites record iRecordId. The result is 1 on success and 0 on failure.
		return wj.wmlsLibCallIEx(lib + ".setRecord(" + iRs + ", " + iRecordId + ", '" + wmlsString(sRecord) + "')");
	}
	
	/**
	 * Associa as variáveis complexas ao conteúdo do record corrente.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param iRecordId - inteiro: identificador do registro.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setVarsFromRecord(int iRs, int iRecordId) {
		// Counterpart of addRecordFromVars: it fills the variables from record iRecordId instead
		// of building a record from them.
		return wj.wmlsLibCallIEx(lib + ".setVarsFromRecord(" + iRs + ", " + iRecordId + ")");
	}
	
	/**
	 * Aplica o filtro.
	 * @param iRs - inteiro: indicativo da tabela (qualificador).
	 * @param sKey - string: valor a ser buscado.
	 * @param iKeyPos - inteiro: posição inicial da chave.
	 * @param sField - string: número e tipo do delimitador.
	 * @return Inteiro:
	 * <li type="circle">1 sucesso</li>
	 * <li type="circle">0 falha</li>
	 */
	public static int setView(int iRs, java.lang.String sKey, int iKeyPos, java.lang.String sField) {
		// Same argument layout as setFilterView. sKey and sField are quoted, and iRs and iKeyPos
		// are not.
		return wj.wmlsLibCallIEx(lib + ".setView(" + iRs + ", '" + sKey + "', "
				 + iKeyPos + ", '" + sField + "')");
	}
}
