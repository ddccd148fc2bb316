/*
 * Holds one string result under the object's lock and notifies observers when a non-empty value is
 * set. An empty value is stored but notifies no one.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.runtime;

import java.util.Observable;

public class LibResult extends Observable {

    private String content;


    public LibResult() {
    }

    public void setContent(String newValue) {
        synchronized (this) {
            content = newValue;
        }
        setChanged();
        if (!newValue.isEmpty()) notifyObservers();
    }

    public synchronized String getContent() {
        return content;
    }
}
