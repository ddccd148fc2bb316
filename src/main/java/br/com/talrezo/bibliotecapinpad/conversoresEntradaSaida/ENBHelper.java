package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;

/**
 * Conversor de entradas Saídas de Comando Encrypt Buffer
 */
public class ENBHelper {
    /**
     * Set by every call to encryptBufferInputHelper and read by getModoCriptografia. It holds the
     * last mode built and is shared by all callers.
     */
    private static int modoCriptografia;

    /**
     * Monta a entrada do Comando Encrypt Buffer
     *
     * @param inputENB Entradas do Comando Encrypt Buffer
     * @return String de entrada do comando
     */
    public static String encryptBufferInputHelper(EntradaComandoEncryptBuffer inputENB) {

        StringBuilder inputCommand = new StringBuilder();

        //converte para números do mapa para padronizar entrada para a aplicação
        modoCriptografia = inputENB.obtemModoCriptografia().ordinal();
        int sizeDataIn;

        //montar dados de entrada de acordo com tipo de criptogrado
        if (inputENB.obtemModoCriptografia() == ModoCriptografia.MK_WK_3DES || inputENB.obtemModoCriptografia() == ModoCriptografia.MK_WK_DES) {
            inputCommand.append(String.format("%d", modoCriptografia));
            inputCommand.append(String.format("%02d", inputENB.obtemIndiceChave()));
            inputCommand.append(String.format("%32s", Utils.bytesToHex(inputENB.obtemWorkingKey())));
            inputCommand.append(String.format("%16s", Utils.bytesToHex(inputENB.obtemBlocoDados())));
        }
        // DUKPT layout: mode digit, key index, CBC flag 1 or 0, three-digit length, then the data
        // hex. Any other mode produces an empty string.
        if (inputENB.obtemModoCriptografia() == ModoCriptografia.DUKPT_3DES || inputENB.obtemModoCriptografia() == ModoCriptografia.DUKPT_DES) {
            sizeDataIn = inputENB.obtemBlocoDados().length;
            inputCommand.append(String.format("%d", modoCriptografia));
            inputCommand.append(String.format("%02d", inputENB.obtemIndiceChave()));
            inputCommand.append(String.format("%d", inputENB.modoBlocoCBC() ? 1 : 0));
            inputCommand.append(String.format("%03d", sizeDataIn));
            inputCommand.append(Utils.bytesToHex(inputENB.obtemBlocoDados()));
        }
        return inputCommand.toString();
    }

    /**
     * Método para pegar o modo de Criptografado
     *
     * @return Modo de criptografia
     */
    public static int getModoCriptografia() {
        return modoCriptografia;
    }
}
