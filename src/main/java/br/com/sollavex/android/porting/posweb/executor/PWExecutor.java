/*
 * Contract for running tasks on some executor and shutting that executor down.
 */
package br.com.sollavex.android.porting.posweb.executor;

public interface PWExecutor {
    void execute(Runnable runnable);
    void quit();
}
