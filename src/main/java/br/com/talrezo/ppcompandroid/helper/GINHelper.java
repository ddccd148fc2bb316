/*
 * Fills a pinpad information result from a fixed-width text reply. It first clears the fields this
 * reply does not carry, then reads the others from set character ranges.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;

public class GINHelper {

    /**
     * The reply must be at least 100 characters long, or substring throws. The ranges are
     * manufacturer 0–20, model 20–39, OS version 40–60, spec version 60–64, manager app version
     * 64–80 and serial number 80–100.
     */
    public static SaidaComandoGetInfo saidaComandoGetInfo(SaidaComandoGetInfo saidaComandoGetInfo, String response) {
        saidaComandoGetInfo.informaCapacidadesPinpad(null);
        saidaComandoGetInfo.informaPartNumberPinpad("");
        saidaComandoGetInfo.informaVersaoAplicacaoAbecs("");
        saidaComandoGetInfo.informaVersaoAplicacaoExtensao("");
        saidaComandoGetInfo.informaVersaoKernelEMV("");
        saidaComandoGetInfo.informaVersaoKernelCtls("");

        saidaComandoGetInfo.informaFabricantePinpad(response.substring(0,20));
        saidaComandoGetInfo.informaModeloPinpad(response.substring(20, 39));
        saidaComandoGetInfo.informaVersaoSistemaOperacionalPinpad(response.substring(40,60));
        saidaComandoGetInfo.informaVersaoEspecificacao(response.substring(60,64));
        saidaComandoGetInfo.informaVersaoAplicacaoGerenciadora(response.substring(64, 80));
        saidaComandoGetInfo.informaNumeroSeriePinpad(response.substring(80,100));

        // The capabilities cleared above are set here to a new object built with true.
        saidaComandoGetInfo.informaCapacidadesPinpad(new SaidaComandoGetInfo.CapacidadesPinpad(true));

        return saidaComandoGetInfo;
    }
}
