/*
 * Shows a download-progress screen driven by the browser variable PWMDLDPCT. fillTitle builds the
 * text and then calls configCancelButton. That method hides the stock OK and Cancel buttons and
 * turns the keyboard button into a CANCEL key that opens alert(). Only the dialog's confirm button
 * reaches cancelClick, which navigates away and closes this card.
 */
package com.sylefen.pwjar.cards;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_wactionsurf1.
 *
 */
public class pgrssbarsp_wactionsurf1 extends FragmentMultType {

	@Override
	public void okClick() {
		//no introducir teclas DOWNLOAD
	}

	/**
	 * Reached from the dialog's confirm button. The go target is the value of WAAPPTCTMR followed
	 * by the value of vPWNMST.
	 */
	@Override
	public void cancelClick() {
		//DOWNLOAD CANCEL
		WMLBrowser.go("$(WAAPPTCTMR)$(vPWNMST)");
		endFragment();
	}

	/**
	 * Menu
	 */
	@Override
	public ArrayList fillMenu(){
		ArrayList li = new ArrayList();
		return li;
	}

	/**
	 * Imenu
	 *
	 * @param position
	 */
	@Override
	public void click(int position) {
		// when last directive is go then move back the parent card
		endFragment();
	}

	/**
	 * card action
	 *
	 */
	@Override
	public void fillTitle() {
		// late executing directives

		WMLBrowser.setVar("VWKIDL","");
		WMLBrowser.setVar("WTLT1", "$clock");
		String msg;

		// With no percentage the title stays blank, and configCancelButton hides the CANCEL key,
		// so nothing can be cancelled yet.
		if((WMLBrowser.getVar("PWMDLDPCT")).isEmpty())
		{
			msg = "";
		}
		else
		{
			// substVar below fills $(PWMDLDPCT); for example, a value of 42 is shown as 42%.
			msg = "\n\nDESCARGA DE NUEVA\n        APLICACION\n\n                   $(PWMDLDPCT)%\n\n         POR FAVOR\n         NO APAGUE\n       LA TERMINAL";
		}

		Console.printLn(">>> PORCENTAGEM =" + WMLBrowser.getVar("PWMDLDPCT"));
		setTitleText(WMLBrowser.substVar( msg, "var"));

		setInvisibleEditText(1);
		configCancelButton();
		getActivity().findViewById(R.id.rootLayout).setBackgroundColor(Color.WHITE);
	}
	/**
	 * Works on the okButton, cancelButton and keyboard views inherited from FragmentMultType.
	 */
	public void configCancelButton(){
		cancelButton.setVisibility(View.INVISIBLE);
		okButton.setVisibility(View.INVISIBLE);
		keyboard.setText("CANCEL");
		keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				alert();
			}
		});
		// Reads PWMDLDPCT again, so the CANCEL key appears only once a percentage exists.
		if ((WMLBrowser.getVar("PWMDLDPCT")).isEmpty()){
			keyboard.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Confirm dismisses the dialog and then runs cancelClick. Close only dismisses it and leaves
	 * the progress screen as it was.
	 */
	public void alert(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
		View dView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_voucher, null);
		dialogBuilder.setView(dView);
		TextView title = dView.findViewById(com.sylefen.pwjar.R.id.title);
		title.setText("\nPara detener la descarga, la aplicación finalizará.\nVuelva a abrir la aplicación y seleccione \"Cancelar\" para volver al uso normal de la aplicación.");
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();

		Button confirm = dView.findViewById(R.id.confirmBt);
		Button close = dView.findViewById(R.id.closeBt);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelClick();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}


}
