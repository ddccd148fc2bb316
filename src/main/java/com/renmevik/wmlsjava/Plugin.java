package com.renmevik.wmlsjava;

/**
 * key is quoted but array is concatenated unquoted, so the call holds whatever string form array
 * has. A null array is sent as the word null.
 */
public class Plugin extends Wmls2Java {
	static final java.lang.String lib = "Plugin";

	/**
	 * Permite a chamada de uma funcionalidade provida pelo sistema operacional no terminal.
	 * @param key - string: &lt;command&gt; (not supported)
	 * @param array - array: &lt;array&gt;
	 * <ul>
	 * <li>get_version: Obter a versão do terminal;</li>
	 * <li>get_application_ayb: Obter a versão da aplicação;</li>
	 * <li>get_display_channel: Obter o canal de display;</li>
	 * <li>get_app_directory: Obter o path do diretório das aplicações;</li>
	 * <li>get_linux_ver: Obter a versão do kernel linux;</li>
	 * <li>get_mem_info: Retornar o tamanho total de memória;</li>
	 * <li>get_flash_info: Retornar o tamanho total da memória flash;</li>
	 * <li>key_beep_set_en: Ativar/desativar beep de tecla (not supported);</li>
	 * <li>key_beep_get: Obter o status do beep de tecla;</li>
	 * <li>bpb_get: Obter o brilho da tela;</li>
	 * <li>bpb_set: Alterar o brilho da tela;</li>
	 * <li>buzzer_play: Tocar o buzzer;</li>
	 * <li>backupEnvVariables: Realizar o backup de variáveis de ambiente;</li>
	 * <li>restoreEnvVariables: Restaurar o backup de variáveis de ambiente;</li>
	 * <li>oclose: Fecha o canal de display;</li>
	 * <li>oopen: Abrir o canal de display.</li>
	 * </ul>
	 * @return Inteiro com o resultado da operação:
	 * <ul>
	 * <li>- código &lt;&gt; 0 em caso de sucesso.</li>
	 * <li>- código 0 em caso de falha</li>
	 * </ul>
	 */
	public static int call(java.lang.String key, Array array) {
		// The library result is returned unchanged. Per the contract, 0 means failure.
		return wj.wmlsLibCallIEx(lib + ".call('" + key + "', " + array + ")");
	}
}
