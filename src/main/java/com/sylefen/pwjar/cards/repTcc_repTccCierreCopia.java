/*
 * Asks whether to reprint a copy, offering SI and NO. SI sets vCopia to "1" and NO sets it to "2",
 * and either one continues to the goTcc script. fillTitle starts a timer that takes the NO path on
 * its own, and a click cancels that timer before closing the fragment.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class repTcc_repTccCierreCopia extends FragmentMenu
{
    @Override
    public ArrayList fillMenu()
    {
        ArrayList menu_items = new ArrayList<String>();
        addMenuOption(menu_items , "SI", "");
        addMenuOption(menu_items , "NO", "");
        return menu_items;
    }

    @Override
    public void click(int component)
    {
        switch(component)
        {
            case 0:
                WMLBrowser.setVar("vCopia","1");
                WMLBrowser.go("$(P)repTcc.wsc#goTcc");
                break;
            case 1:
                WMLBrowser.setVar("vCopia","2");
                WMLBrowser.go("$(P)repTcc.wsc#goTcc");
                break;
        }
        // Cancelling stops onFinish from navigating and ending the fragment a second time after a
        // choice is made. It relies on fillTitle having already assigned countDownTimer.
        countDownTimer.cancel();
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keycode)
    {
        if((arrayAccessKey).contains(keycode))
        {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", keycode+"");
            WMLBrowser.setVar("userkeynum", keycode+"");
            this.click(keycode);
        }
    }

    @Override
    public void fillTitle()
    {
        setTitleText("REIMPRIMIR TCC");
        // Without a choice within 10 seconds, continue without a copy
        countDownTimer = new CountDownTimer(10000, 100) {
            @Override
            public void onTick(long l)
            {
            }

            @Override
            public void onFinish()
            {
                // Has the same effect as choosing NO in click.
                WMLBrowser.setVar("vCopia","2");
                WMLBrowser.go("$(P)repTcc.wsc#goTcc");
                ((MainActivity)getActivity()).endFragment();
            }
        }.start();
    }
}
