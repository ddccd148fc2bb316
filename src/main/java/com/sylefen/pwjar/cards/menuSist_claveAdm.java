/*
 * Asks for the administrator password in a masked six-digit field and passes it to the sistema
 * script's checkAdmPass. fillTitle clears vClave and binds field 1 to it, and okClick copies the
 * typed value back before calling the script.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentInput;
import com.sylefen.pwjar.util.DotsToAsterisks;
import com.renmevik.wmlsjava.WMLBrowser;

public class menuSist_claveAdm extends FragmentInput {
	@Override
	public void okClick() {
		// This must run before go, so that vClave holds the entered value, not the empty one set
		// in fillTitle, when the check starts.
		setInputVal(1);
		WMLBrowser.go("$(P)sistema.wsc#checkAdmPass");
		((MainActivity)getActivity()).endFragment();
	}

	@Override
	public void fillTitle() {
		WMLBrowser.setVar("vClave", "");
		setTitleText(WMLBrowser.substVar("$(vTitle)","var"));
		enableOkButton();
		setLabelText(1,WMLBrowser.substVar("\n"+
						"\t\t\t $(vLabel):"
				,"var"));
		setEditTextAttribs(1,"vClave","","6N","password","center","","",".","","","false","true","");

	}

	// Para enmascarar el input de clave con asteriscos
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		EditText et;
		et = (EditText) view.findViewById(R.id.editTextValue1);
		et.setTransformationMethod(new DotsToAsterisks());
		// The six-asterisk hint matches the 6N length set for field 1.
		et.setHint("******");
	}
}
