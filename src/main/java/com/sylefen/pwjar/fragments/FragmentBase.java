/*
 * A base screen fragment that shows WML browser content in a fixed layout of up to ten numbered
 * inputs, labels, a title, a footer, an image and a menu list. Most setters read and write
 * WMLBrowser variables and pass user actions to click methods that are empty here, such as click,
 * okClick and menuClick. It registers itself with MainActivity as the card-event callback, listens
 * for local "insert-pin" broadcasts while resumed, and ends the screen through the activity on
 * cancel or timeout. The setup order matters: startEditTexts fills the input array before
 * setEditTextAttribs and setTextListeners use it.
 */
package com.sylefen.pwjar.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.sollavex.android.porting.posweb.PWExternalInterfaces;

import com.google.android.material.textfield.TextInputLayout;
import com.sylefen.pwjar.R;
import com.sylefen.pwjar.cards.BaseActivity;
import com.sylefen.pwjar.cards.MainActivity;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class FragmentBase extends Fragment implements PWExternalInterfaces.CardEvent.Callback {

    private String TAG = FragmentBase.class.getSimpleName();

    public View view;

    public TextView tvTitle;
    public TextView subTitle;

    public ImageView ivImg;
    public TextView tvFooter;
    public TextView tvAlt;

    /**
     * Second counts for a day, an hour and a minute.
     */
    public static int SECS_DAY = 24 * 60 * 60;
    public static int SECS_HOUR = 60 * 60;
    public static int SECS_MIN = 60;

    public CountDownTimer countDownTimer;
    public ArrayList<String> imageNames = new ArrayList<>();
    public ArrayList<CountDownTimer> countDownTimerArray = new ArrayList<>();
    /**
     * WML address opened by startTimer when its countdown ends without user action.
     */
    public String timeoutUrl = "@$(PUCANCEL)";
    public int layoutId = -1;
    public Button okButton;
    public Button cancelButton;

    public Button menuButton;
    public Button saleButton;
    public Button settlButton;
    public Button voidButton;
    /**
     * The input, wrapper and label arrays are filled from index 1 to 10 by the start methods
     * below, so index 0 is always null.
     */
    public EditText[] editTexts;
    public TextInputLayout[] textInputLayouts;
    public TextView[] labelInputs;
    public Button keyboard;

    public FormattedTextWatcher[] formattedTextWatcher;
    /**
     * Index of the input that setEditTextAttribs configured last; setEnterListener attaches its
     * Enter handling to this input.
     */
    int lastEnabledInput = 0;
    ListView listView;
    String[] defaultOptions = {"Option 1", "Option 2", "Option 3"};
    ArrayList arrayList;
    ArrayAdapter arrayAdapter;
    /**
     * Parallel to the menu list: the entry's 1-based position and the option index that click(int)
     * receives.
     */
    public ArrayList<Integer> arrayAccessKey = new ArrayList<>();
    public ArrayList<Integer> arrayClickValue = new ArrayList<>();

    InputMethodManager imm = null;
    public EditText invisibleET = null;

    /**
     * Used by keyboardClick to run keyboard actions on a later pass of the looper, not inside the
     * current call.
     */
    Handler kbHandler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment so card events reach onCardEvent, and turns off the activity's
        // navigation drawer while this screen is shown.
        if ((MainActivity)getActivity() == null)
            Log.e("CRASH DO CLIENTE", "(MainActivity)getActivity() = null");
        Log.e("CRASH DO CLIENTE", "CHAMANDO setCardEventCallback");
        ((MainActivity) getActivity()).setCardEventCallback(this);
        ((MainActivity) getActivity()).disableDrawer();
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;

    }

    public int getLayoutId() {
        return this.layoutId;
    }

    public void fillTitle() {

    }

    public void enableOkButton() {
        if(okButton != null)
            okButton.setEnabled(true);
    }

    public void enableCancelButton() {
        if(cancelButton != null)
            cancelButton.setEnabled(true);
    }

    public void enableMenuButton() {
        if(menuButton != null)
            menuButton.setEnabled(true);
    }

    public void enableSaleButton() {
        if(saleButton != null)
            saleButton.setEnabled(true);
    }

    public void enableSettlButton() {
        if(settlButton != null)
            settlButton.setEnabled(true);
    }

    public void enableVoidButton() {
        if(voidButton != null)
            voidButton.setEnabled(true);
    }

    public void enterText(int buttonValue) {

    }

    public void stopPinPad() {
        Timber.d(" ~~~~~~~~~~~ stopPinPad ~~~~~~~~~~~ " );

        // Clears the activity-wide flag set by startPinPad, then registers this fragment as the
        // callback again before the pin pad stops.
        MainActivity.isRunningStartpinpad = false;
             MainActivity activity = (MainActivity) getActivity();
        ((MainActivity) getActivity()).setCardEventCallback(this);
        ((MainActivity) getActivity()).stopPinPad();
    }



    /**
     * Handles "insert-pin" broadcasts: an insertPin extra of 0 asks the activity to show the
     * insert-PIN view, and any other value goes to enterText, which is empty in this class.
     */
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.hasExtra("insertPin")) {
                    int buttonValue = intent.getExtras().getInt("insertPin");
                    if (buttonValue == 0) {
                        ((MainActivity) getActivity()).showInsertPin();
                    } else {
                        enterText(buttonValue);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("insert-pin");
        // Registered here and unregistered in onPause, so broadcasts reach the fragment only while
        // it is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }


    public void startPinPad() {
        MainActivity activity = (MainActivity) getActivity();
        MainActivity.isRunningStartpinpad = true;
        ((MainActivity) getActivity()).startPinPad();
    }

    // Returns the file name without its directory and extension
    public String getFileMainName(String varImage) {
        // The argument is first expanded as a WML variable, and the directory and extension are
        // removed from the result.
        String strImageName = WMLBrowser.substVar(varImage, "var");
        if (strImageName.trim().isEmpty())
            return "";
        int dotPos = strImageName.lastIndexOf('.');
        if (dotPos < 0) {
            dotPos = strImageName.length();
        }
        // Moves back from the dot to the nearest ':', '/' or '\', stopping at index 0. For
        // "img/card.png", dotPos is 8 and i stops at 3 (the '/'); it then moves to 4, which gives
        // "card". For "card.png" i ends at 0 on a letter and stays there.
        int i = dotPos;
        do {
            i--;
        } while ((i > 0) && !":/\\".contains("" + strImageName.charAt(i)));
        if (i < 0 || ":/\\".contains("" + strImageName.charAt(i))) {
            i++;
        }
        return strImageName.substring(i, dotPos);
    }

    public ArrayList fillMenu() {
        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList(defaultOptions));
        return list;
    }

    int counter = 0;

    /**
     * Adds one menu entry. A blank title or the title "empty" uses the image file name from alt in
     * its place, and that entry is skipped when the name is empty or "iconb". The counter goes up
     * on every call, skipped or not. For ("Sale"), ("", "icons/iconb.png") and ("-Void") the list
     * becomes [Sale, Void], the click values [0, 2] and the access keys [1, 2].
     */
    public void addMenuOption(ArrayList arrayList, String sTitle, String alt) {
        if (sTitle.trim().isEmpty() || sTitle.trim().equals("empty")) {
            String varImage = getFileMainName(alt);
            if (!varImage.isEmpty()) {
                if (!varImage.trim().equals("iconb")) {
                    arrayList.add(varImage);
                    arrayAccessKey.add(arrayList.size());
                    arrayClickValue.add(counter);
                }
            }
        } else {
            if (sTitle.charAt(0) == '-') {
                sTitle = sTitle.substring(1);
            }
            arrayList.add(sTitle);
            arrayAccessKey.add(arrayList.size());
            arrayClickValue.add(counter);
        }
        counter++;
    }

    /**
     * Expands WML variables only when the text contains '$'. Text that does not parse as an
     * integer is logged and gives 1, so "abc" returns 1.
     */
    public int getIntValue(String strVal) {
        int res = 1;
        if (strVal.contains("$")) {
            strVal = WMLBrowser.substVar(strVal, "text");
        }
        try {
            res = Integer.parseInt(strVal);
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        return res;
    }

    public void click() {
        Timber.d("Click não implementado");
    }

    public void click(int counter) {
        Timber.d("Click(int) não implementado");
    }

    public void cancelClick() {
        Timber.i("Clicked cancel ");
        // Goes back to the address stored by setOnBackPressedUrl, stops the timeout timer and
        // closes the screen.
        String url = WMLBrowser.getVar("VWBACK");
        WMLBrowser.goExt(url, "GET", true);
        if(countDownTimer != null)
            countDownTimer.cancel();
        ((BaseActivity)getActivity()).endFragment();
        Timber.i("click Function from Fragment finished");
    }

    public void okClick() {
        Timber.d("okClick não implementado");
    }

    public void menuClick() {
        Timber.d("menuClick não implementado");
    }

    public void saleClick() {
        Timber.d("saleClick não implementado");
    }

    public void voidClick() {
        Timber.d("voidClick não implementado");
    }

    public void settlClick() {
        Timber.d("settlClick não implementado");
    }

    public void keyboardClick(View v) {
        final EditText editText = (EditText) v;
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Opens the soft keyboard for the given input, focuses it and puts the cursor after the
        // last character. Because of the post, this runs after the current UI work is done.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                editText.requestFocus();
                Selection.setSelection(editText.getText(), editText.getText().length());
            }
        };
        kbHandler.post(runnable);
    }

    /**
     * Saves a key press as the WML variables userevent, userkey and userkeynum, then calls click
     * so the subclass can read them. Codes 47 and 66 are sent as "s"/"" and "0d"/"0"; any other
     * code is sent as its decimal text in both variables.
     */
    public void softKeyboardOnKey(int keyCode) {
        WMLBrowser.setVar("userevent", "keypad");
        String strKey, strKeyNum;
        if (keyCode == 47) {
            strKey = "s";
            strKeyNum = "";
        } else if (keyCode == 66) {
            strKey = "0d";
            strKeyNum = "0";
        } else {
            strKey = "" + keyCode;
            strKeyNum = "" + keyCode;
        }
        WMLBrowser.setVar("userkey", strKey);
        WMLBrowser.setVar("userkeynum", strKeyNum);
        click();
    }

    public void setInputVal(int inputNum) {
        String inputText = editTexts[inputNum].getText().toString();
        // Copies the input's current text into the matching WML input variable.
        Wmls2Java.forceSetInputVar(inputNum, inputText);
    }

    public void setTitleText(String strTitle) {
        strTitle = strTitle.trim();
        if (!strTitle.isEmpty()) {
            if (strTitle.charAt(0) == '\n') {
                strTitle = strTitle.substring(1);
            }
        }

        // The title view is looked up again on each call and is only filled when the layout has
        // one.
        tvTitle = view.findViewById(R.id.title);
        if(tvTitle != null) {
            tvTitle.setText(strTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    public String setLabelText(int inputNum, String strLabel) {
        strLabel = strLabel.trim();
        // Makes the first letter upper case when the label has at least two characters, so
        // "amount" becomes "Amount". A one-letter label stays as it is.
        if (strLabel.length() >= 2) {
            strLabel = strLabel.substring(0, 1).toUpperCase() + strLabel.substring(1);
        }
        labelInputs[inputNum].setText(strLabel);
        labelInputs[inputNum].setVisibility(View.VISIBLE);
        return strLabel;
    }

    /**
     * Shows the input, passes every attribute to Wmls2Java, and then picks the keyboard type.
     */
    public void setEditTextAttribs(final int inputNum, String strName, String strValue, String strFormat, String strType, String strAlign, String strMaxLen, String strSize, String strFiller, String strLiterals, String strAutoTab, String strEmptyOk, String strFullFormat, String strValidate) {
        editTexts[inputNum].setVisibility(View.VISIBLE);
        Wmls2Java.setInputAttribs(editTexts[inputNum], inputNum, strName, strValue, strFormat, strType, strAlign, strMaxLen, strSize, strFiller, strLiterals, strAutoTab, strEmptyOk, strFullFormat, strValidate);

        if (strAlign.equals("right")) {
            editTexts[inputNum].setGravity(Gravity.END);
        }
        // A format containing 'N' makes the field currency. The format is then stripped of N , . \
        // / and *, and only text that remains and is not all digits gives a text keyboard. For
        // "NNN,NN" that is a number keyboard; for type "mail" with format "XXX" it is an e-mail
        // text keyboard.
        if (strFormat.contains("N")) {
            strType = "currency";
        }
        strFormat = strFormat.replace("N", "").replace(",", "").replace(".", "").replace("\\", "").replace("/", "").replace("*", "").trim();
        if (!strType.equals("date") && !strType.equals("currency") && !strFormat.isEmpty() && !strFormat.matches("[0-9]+")) {
            if (strType.equals("mail")) {
                editTexts[inputNum].setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (strType.equals("password")) {
                editTexts[inputNum].setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
            } else {
                editTexts[inputNum].setRawInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            editTexts[inputNum].setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Only input 1 opens the soft keyboard by itself.
        if (inputNum == 1) {
            keyboardClick(editTexts[inputNum]);
        }
        lastEnabledInput = inputNum;

    }

    public void setInvisibleEditText(int inputNum) {
        editTexts[inputNum].setVisibility(View.INVISIBLE);
    }

    public void setImage() {
        ivImg = view.findViewById(com.sylefen.posweb_app.R.id.img);
        Drawable draw = getActivity().getResources().getDrawable(com.sylefen.posweb_app.R.drawable.card);
        ivImg.setImageDrawable(draw);
        ivImg.setVisibility(View.VISIBLE);
    }

    public void setImage(int imageId) {
        ivImg = view.findViewById(com.sylefen.posweb_app.R.id.img);

        Drawable draw = getActivity().getResources().getDrawable(imageId);
        ivImg.setImageDrawable(draw);
        ivImg.setVisibility(View.VISIBLE);
    }

    public void checkTitleText(String strTitle) {
        // Sets the title only when the current title is blank after removing newlines and tabs,
        // and only when the new text is not empty.
        String oldTitle = tvTitle.getText().toString()
                .replace("\n", "")
                .replace("\t", "")
                .trim();
        if (oldTitle.isEmpty()) {
            if (!strTitle.isEmpty()) {
                tvTitle.setText(strTitle);
            }
        }
    }

    public void setFooterText(String strFooter) {
        tvFooter = (TextView) view.findViewById(com.sylefen.posweb_app.R.id.footer);
        tvFooter.setText(strFooter);
        tvFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the last configured input's plain watcher for one that also calls okClick when the
     * last character typed is a newline. Multi-line mode lets Enter put that newline into the
     * text. Nothing happens while no input has been configured (index 0).
     */
    public void setEnterListener() {
        if (lastEnabledInput > 0) {
            editTexts[lastEnabledInput].removeTextChangedListener(formattedTextWatcher[lastEnabledInput]);
            editTexts[lastEnabledInput].setSingleLine(false);
            editTexts[lastEnabledInput].addTextChangedListener(new FormattedTextWatcher(editTexts[lastEnabledInput], lastEnabledInput) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    if (s.length() > 0) {
                        if (s.subSequence(s.length() - 1, s.length()).toString().equalsIgnoreCase("\n")) {
                            okClick();
                        }
                    }
                }
            });
        }
    }

    /**
     * Arrays are 1-based, so the watcher array has length+1 slots and inputs 1 to length get one
     * each. startEditTexts must be called first, and length must be 10 or less.
     */
    public void setTextListeners(int length) {

        formattedTextWatcher = new FormattedTextWatcher[length+1];
        for (int i = 1; i < length+1; i++) {
            formattedTextWatcher[i] = new FormattedTextWatcher(editTexts[i], i);
            editTexts[i].addTextChangedListener(formattedTextWatcher[i]);
        }
        setEnterListener();

    }

    public void startLabelInputs() {
        labelInputs = new TextView[11];
        labelInputs[1] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput1);
        labelInputs[2] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput2);
        labelInputs[3] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput3);
        labelInputs[4] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput4);
        labelInputs[5] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput5);
        labelInputs[6] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput6);
        labelInputs[7] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput7);
        labelInputs[8] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput8);
        labelInputs[9] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput9);
        labelInputs[10] = view.findViewById(com.sylefen.posweb_app.R.id.labelInput10);
    }

    public void startEditTexts() {
        editTexts = new EditText[11];
        editTexts[1] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue1);
        editTexts[2] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue2);
        editTexts[3] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue3);
        editTexts[4] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue4);
        editTexts[5] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue5);
        editTexts[6] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue6);
        editTexts[7] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue7);
        editTexts[8] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue8);
        editTexts[9] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue9);
        editTexts[10] = view.findViewById(com.sylefen.posweb_app.R.id.editTextValue10);
    }

    public void startFormattedTextWatcher() {
        textInputLayouts = new TextInputLayout[11];
        textInputLayouts[1] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue1);
        textInputLayouts[2] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue2);
        textInputLayouts[3] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue3);
        textInputLayouts[4] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue4);
        textInputLayouts[5] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue5);
        textInputLayouts[6] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue6);
        textInputLayouts[7] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue7);
        textInputLayouts[8] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue8);
        textInputLayouts[9] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue9);
        textInputLayouts[10] = view.findViewById(com.sylefen.posweb_app.R.id.wrapper_editTextValue10);
    }

    /**
     * Called when the activity reports a card event; it is ignored once the fragment is no longer
     * attached.
     */
    @Override
    public void onCardEvent() {
        if (isAdded()) click();
    }

    /**
     * Shows the entries collected in arrayList. A tap at a list position sends the option index
     * saved by addMenuOption, not the position itself.
     */
    public void createMenu() {
        arrayAdapter = new ArrayAdapter<String>(view.getContext(), com.sylefen.posweb_app.R.layout.list_row, R.id.title, arrayList);
        listView = (ListView) view.findViewById(com.sylefen.posweb_app.R.id.menu);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click(arrayClickValue.get(position));
            }
        });
    }

    public void endFragment() {
        ((MainActivity) getActivity()).endFragment();
    }

    public void runOnBrowserThread(Runnable r) {
        ((BaseActivity)getActivity()).runOnBrowserThread(r);
    }

    /**
     * Resets the menu counter and stops every timer, so no timeout fires after the screen has
     * gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        counter = 0;
        clearCountdownList();
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void clearCountdownList() {

        Timber.d(">>> clearing alarms list");

        try {
            for (CountDownTimer currentCountdown : countDownTimerArray) {
                if (currentCountdown != null) {
                    currentCountdown.cancel();
                }
            }
        } catch (Exception e) {
            Timber.d("[EXCEPTION] %s", e.toString());
        }


    }

    /**
     * Single 30-second timeout that checks every 100 ms and does nothing on each check. When it
     * ends, the browser goes to timeoutUrl, the pin pad stops and the screen closes. Any exception
     * during this is caught, and nothing else is done with it.
     */
    public void startTimer() {
        countDownTimer = new CountDownTimer(30000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    WMLBrowser.go(timeoutUrl);
                    stopPinPad();
                    activity.endFragment();
                } catch (Exception e) {

                }
            }
        }.start();
    }

    public void clearBG() {
        getActivity().findViewById(com.sylefen.posweb_app.R.id.rootLayout).setBackgroundColor(Color.WHITE);
    }

    public boolean isInitialized() {
        // True only when WASTATUS is exactly "7".
        return (WMLBrowser.getVar("WASTATUS").compareTo("7") == 0);
    }

    public void setOnBackPressedUrl(String url) {
        WMLBrowser.setVar("VWBACK", url);
    }

    public String getDeviceSerialNumber(){
        // Returns the eight characters at indexes 2 to 9 of SERLNO. For "AB12345678CD" that is
        // "12345678". A shorter value makes substring throw.
        return WMLBrowser.getVar("SERLNO").substring(2, 10);
    }
}
