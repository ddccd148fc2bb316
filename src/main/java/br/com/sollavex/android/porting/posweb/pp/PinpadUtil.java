package br.com.sollavex.android.porting.posweb.pp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylefen.pwhal.common.util.CardDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class PinpadUtil {
    interface Kernel {
        long TIMEOUT_MS = 30000;
        int TIMEOUT_CODE = -3;
        int CANCEL_CARD_SELECTION = -1;
        int SELECT_CARD_FIRST_OPT = 0;
        int CONFIRM_OK= 1;
    }

    private Context mContext;

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public PinpadUtil(Context context) {
        mContext = context;
    }

    public int selectCard(String nameList, int numNames, final String prompt) {
        final AtomicReference<Integer> rc = new AtomicReference<>(Kernel.SELECT_CARD_FIRST_OPT);
        final String[] options = nameList.split(";");

        if ((numNames > 1) && (options.length > 1)) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            boolean timeout = false;

            final AtomicReference<CardDialog.Builder> cardDialog = new AtomicReference<>();

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    CardDialog.Builder.SelectListener listener = new CardDialog.Builder.SelectListener() {
                        @Override
                        public void onSelectListener(int ppResult, int i) {
                            if (ppResult == 13) {
                                rc.set(Kernel.CANCEL_CARD_SELECTION);
                            } else {
                                //TODO remover deste método a chamada para apresentar a mensagem
                                // de seleciona x. Deve ser ouvido algum encumbimento para esse fim
                                // ou seja, encumbir a activity corrente da notificação
                                showSelectedOption(options[i].trim());
                                rc.set(Kernel.SELECT_CARD_FIRST_OPT + i);
                            }
                            countDownLatch.countDown();
                        }
                    };

                    cardDialog.set(new CardDialog.Builder(mContext, options, listener));
                    cardDialog.get().setTitle(prompt);
                    cardDialog.get().show();
                }
            });

            try {
                timeout = !countDownLatch.await(Kernel.TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Timber.e(e);
            }

            if (timeout) {
                rc.set(Kernel.TIMEOUT_CODE);
            }

            hideDialog(cardDialog);
        } else if (numNames == 1) {
            showSelectedOption(nameList.trim());
            rc.set(Kernel.SELECT_CARD_FIRST_OPT);
        } else {
            rc.set(-40);
        }

        return rc.get();
    }

    private void hideDialog(AtomicReference<CardDialog.Builder> cardDialog) {
        if (cardDialog.get() != null) {
            cardDialog.get().dismiss();
        }
    }

    public int confirmCard(String prompt) {
        //TODO verificar a possibilidade de apresentar um diálogo com possibilidade de escolha Sim
        // ou Não : Pode ser o mesmo usado na opção Seleciona um Cartão. ***Prioridade BAIXA***
        showSelectedOption(prompt);
        return Kernel.CONFIRM_OK;
    }

    public int offlinePin(final String prompt, String minMax, byte[] outputPinBuff, int pinBuffLen) {
        //TODO criar um dialogo indicando que a PIN é offline do JSBridge-android Caso não trata-la
        // optar por não fechar o lote.
        //usar o valor minMax para o usuário
        // [apoio a negação de PIN no fechamento de lote]
        return 0;
    }

    private void showSelectedOption(final String opt) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "Selecionado: " + opt, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
