/*
 * Turns UI widget events into calls on a native UiEvents object, holding no state except that
 * object. Most events go to processEvent with input code 1, the widget's display-buffer position
 * and an action byte that picks the event kind. The bytes are 13 for anchor labels, compounds and
 * option lists; 0x78 for icon and list grids; 98 and 99 for simulated down and up; and the raw key
 * code for key events. Row changes, scrolling, touch-up, button widgets, dialogs, URLs and
 * key-down events use their own native methods.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.TextContent;

public class Java2CUiEventsIMP implements PwBrowserContract.Java2C.UIEventsCoord {

    /**
     * Set once in the constructor and used by every event method.
     */
    PwBrowserContract.Native.UiEvents java2CUiEventsNative;

    public Java2CUiEventsIMP(PwBrowserContract.Native.UiEvents java2CUiEventsNative) {
        this.java2CUiEventsNative = java2CUiEventsNative;
    }

    /**
     * Generic method that handles processEvent with inputCode 1 and keyCode 13 (regular return)
     *
     * @param displayBufferPos buffer position
     */
    private void processEvent(int displayBufferPos) {
        java2CUiEventsNative.processEvent(1L, displayBufferPos, (byte) 13);
    }

    /**
     * Generic method to handle processEvent with inputCode 1 and keyCode greater than 13
     *
     * @param position Stores the position of a specific button.
     */
    private void processTouchKey(int position) {
        // 0x78 is 120 in decimal.
        java2CUiEventsNative.processEvent(1L, position, (byte) 0x78);
    }

    /**
     * Handles nativeChangeCurrentRow.
     *
     * @param displayBufferPosition the displayBufferPosition.
     */
    private void changeCurrentRow(int displayBufferPosition) {
        java2CUiEventsNative.nativeChangeCurrentRow(displayBufferPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtAnchorLabelProcess(int displayBufferPos) {
        processEvent(displayBufferPos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtCompound_Process(int displayBufferPosition) {
        processEvent(displayBufferPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtSimulatePwDown(int displayBufferPosition) {
        java2CUiEventsNative.processEvent(1L, displayBufferPosition, (byte) 98);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtSimulatePwUp(int displayBufferPosition) {
        // Differs from evtSimulatePwDown only in the action byte: 99 instead of 98.
        java2CUiEventsNative.processEvent(1L, displayBufferPosition, (byte) 99);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtOptionList(int displayBufferPos) {
        processEvent(displayBufferPos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtMultipleOptionList(int displayBufferposition) {
        processEvent(displayBufferposition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtCompound_Change(int displayBufferPosition) {
        changeCurrentRow(displayBufferPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtAnchorLabelChangeCurrentRow(int displayBufferPosition) {
        changeCurrentRow(displayBufferPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtCustomScrollView(int displayBufferPosition) {
        // The position is not passed on, because the native scroll call takes no arguments.
        java2CUiEventsNative.onScrollEvent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtTouchUP() {
        // Touch-up is always reported at coordinates (0, 0).
        java2CUiEventsNative.processTouchEvent(0, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtkey(int displayBufferPosition, int keyCode) {
        // The cast keeps only the low 8 bits, so a key code of 300 arrives as 44.
        java2CUiEventsNative.processEvent(1L, displayBufferPosition, (byte) keyCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtButtonWidgets(long buttonRef) {
        java2CUiEventsNative.runSurfaceWidgetButtonAction(buttonRef);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtText(String text, int displayBufferPosition, int backSpace,
                        PwBrowserContract.OnChangeTextCallback onChangeTextCallback) {

        // The position goes in as the second argument and backSpace as the third. The returned
        // array is wrapped in TextContent and passed back through the callback with the same
        // position.
        String[] aux = java2CUiEventsNative.validateString(text, displayBufferPosition, backSpace);
        TextContent textContent = new TextContent(aux);
        onChangeTextCallback.changeTextFromEditText(textContent, displayBufferPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtIconGrid(int displayBufferPos) {
        processTouchKey(displayBufferPos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtListGrid(int displayBufferPos) {
        processTouchKey(displayBufferPos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evtDialog(byte buttom, String dialogResult) {
        // Passes the button byte and the dialog text to native code unchanged.
        java2CUiEventsNative.processDialogEvent(buttom, dialogResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goToURL(String strURL) {
        java2CUiEventsNative.goToURL(strURL);
    }

    @Override
    public void evtOnKeyDown(int keyCode, int currentRow) {
        // Forwards the key code and the current row unchanged.
        java2CUiEventsNative.onKeyDown(keyCode, currentRow);
    }
}
