package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * LEDs de processamento contactless acesos (1, 2 e 4).
 */
public class LedsContactless {

    private final Integer[] leds;

    public LedsContactless(Integer[] leds) {
        this.leds = leds;
    }

    public Integer[] obtemLeds() {
        return leds;
    }
}
