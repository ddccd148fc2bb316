/*
 * Asks a yes/no question about a report chosen by vDOT: "1" selects the operations detail report
 * and "2" selects the total sales by card report. WAPRINT equal to "1" picks a print title, and
 * any other value picks a send title. Each branch sets vReportType and both options before the
 * parent view is built. Any other vDOT value leaves the title and options unset.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;
import com.renmevik.wmlsjava.WMLBrowser;

public class print_detalles extends FragmentYesNo
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // compareTo(...)==0 acts here as a plain string equality test against "1".
        if(WMLBrowser.getVar("vDOT").compareTo("1")==0)
        {
            if((WMLBrowser.getVar("WAPRINT").equals("1")))
            {
                setTitleTextId(R.string.tvPrintDetalles);
            }
            else
            {
                setTitleTextId(R.string.tvSendDetalles);
            }
            WMLBrowser.setVar("vReportType","OPERATIONS_DETAIL");
            // No returns to the operations menu with empty extra fields, whereas in the "2" branch
            // No also carries the pair vDOT/"0".
            setNo(new Option
                    ("$(P)menuOper.wml#menuOperaciones", "", "", R.string.no_generico));
            // Yes goes to the print card and carries JARNEXTCARD paired with the script call that
            // prepares the detail report.
            setYes(new Option
                    ("$(P)Print.wml#client","JARNEXTCARD" ,"$(P)repDetailOper.wsc#prePrintRepDetail()" , R.string.si_generico));
        }
        else if(WMLBrowser.getVar("vDOT").compareTo("2")==0)
        {
            if((WMLBrowser.getVar("WAPRINT").equals("1")))
            {
                setTitleTextId(R.string.tvPrintTotales);
            }
            else
            {
                setTitleTextId(R.string.tvSendTotales);
            }
            WMLBrowser.setVar("vReportType", "TOTAL_SALES_BY_CARD");
            setNo(new Option
                    ("$(P)menuOper.wml#menuOperaciones", "vDOT","0", R.string.no_generico));
            setYes(new Option
                    ("$(P)Print.wml#client","JARNEXTCARD" , "$(P)repDetailOper.wsc#prePrintRepTot()" , R.string.si_generico));
        }
        // The parent builds the view only after the title id and options above have been set.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void fillTitle()
    {
        ((MainActivity) getActivity()).setVoucherType("");
    }
}
