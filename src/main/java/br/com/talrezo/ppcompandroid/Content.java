package br.com.talrezo.ppcompandroid;

/**
 * Tipo de pinpad atendido por esta biblioteca. No PAX A920 o pinpad é o PED interno.
 */
public class Content {

    public enum PinpadType {
        Internal,
        External
    }

    private static final PinpadType pinpadType = PinpadType.Internal;

    public static PinpadType getPinpadType() {
        return pinpadType;
    }
}
