/*
 * Defines a card-event contract: Mag and Icc listeners are started and stopped separately, and
 * both report through one registered Callback.
 */
package br.com.sollavex.android.porting.posweb;

public interface PWExternalInterfaces {
  interface CardEvent {
    void startMagEventListener();
    void stopMagEventListener();

    void startIccEventListener();
    void stopIccEventListener();

    void setCardEventCallback(Callback cb);

    interface Callback {
      void onCardEvent();
    }

  }

}
