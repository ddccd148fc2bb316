/*
 * Shared constants for the app: broadcast action and extra names, preference and file names,
 * request and function codes, key codes, event IDs and a lookup from widget type names to numeric
 * IDs. The values are plain compile-time constants, apart from WIDGETS_MAP and the three event
 * IDs, which are built when the interface is initialized. The debug service sends its broadcasts
 * under the DebugIntent names, so senders and receivers must use the same strings.
 */
package br.com.sollavex.android.porting.posweb;

import java.util.HashMap;
import java.util.Map;

public interface Constants {
    int FIRST_VERSION = -1;
    int PW_BARCODE_READER_RESULT_OK = 0;
    int PW_BARCODE_READER_RESULT_FAILED = 1;
    int PW_BARCODE_READER_RESULT_CANCELED = 2;
    int PW_BARCODE_READER_REQUEST_CODE = 77;
    String PW_SHARED_PREF = "PW_SHARED_PREF";


    int DEFAULT_FONT_SIZE = 25;

    String DEFAULT = "default";

    String LOG_FILE = "log.txt";

    String VERSION_CODE = "VERSION_CODE";

    String SMARTPHONE_FLAVOR_PLAT = "SmartPhone";

    String PATE_ENV_FILE = "ponfig.ini";

    interface AndroidInterceptorFuncs {
        int PRD_POSWEB_ANDROID_ACTIVITY_START_DEBUG_CONTROL_SERVICE = 3;
        int PRD_POSWEB_ANDROID_ACTIVITY_SHOW_DEBUG_CONTROL_WINDOW = 4;
        int PRD_POSWEB_ANDROID_ACTIVITY_HIDE_DEBUG_CONTROL_WINDOW = 5;
    }

    /**
     * Action and extra keys for the debug service's broadcasts: PAUSE_STATUS carries a boolean,
     * and SPEED carries the int ordinal of the service's SpeedStatus.
     */
    interface DebugIntent {
        String ACTION_INFLATE_FLOATING_CONTROL = "intent.action.INFLATE_FLOATING_CONTROL";
        String ACTION_UPDATE_PAUSE_STATUS = "intent.action.UPDATE_PAUSE_STATUS";
        String ACTION_UPDATE_SPEED = "intent.action.UPDATE_SPEED";

        String PAUSE_STATUS = "pauseStatus";
        String SPEED = "speed";
    }

    interface Pwjar {
        String CARD_TYPE = "PPCardType";
        String USER_KEY = "userkey";
        String USER_KEYNUM = "userkeynum";
        String USER_EVENT = "userevent";
        String MAGNETIC = "magnetic";
        String SMART = "smart";
    }

    interface Widgets {
        String TEXT_TAB = "\t";
        String TEXT_JUSTIFIED = "justified";
    }

    String PWD200ADDR = "PWD200ADDR";

    /**
     * This is the length of the usual six-byte colon-separated Bluetooth address text, such as
     * "00:11:22:33:44:55".
     */
    int BLUETOOTH_ADDRESS_LENGTH = 17;

    interface EmailSendingVars {
        String SUBJECT = "PWEMAILSUBJECT";
    }

    interface MPermissions {
        int REQUEST_WRITE_STORAGE = 112;
        int REQUEST_BROWSER_THREAD_PERMISSION = 128;
        int ENABLE_OVERLAY = 256;
        int PRD_POSWEB_ANDROID_ACTIVITY_REQUEST_PERMISSION = 7;
    }

    interface FingerPrint {
        int PRD_POSWEB_ANDROID_ACTIVITY_FINGERPRINT_AUTH = 8;
    }


    interface Interceptor {
        byte INTERCEPTOR_EVT_ICONGRID = 0x00;
        byte INTERCEPTOR_EVT_TEXTFIELD = 0x01;
        byte INTERCEPTOR_EVT_ENTER = 0x02;
    }

    interface Initialization {
        int UPDATE_PROGRESS_PERCENT = 0;
        int UPDATE_PROGRESS_PART = 1;
    }

    /**
     * 0x0D is the ASCII carriage return and 0x1B is ASCII escape; ENTER_KEY is a byte while
     * CANCEL_KEY is an int.
     */
    byte ENTER_KEY = 0x0D;
    int CANCEL_KEY = 0x1B;

    enum WidgetsEnum {
        Sprite, CompoundTextField, TextField, List, MultipleOptionList, OptionList, Label, AnchorLabel, Button, Image, MappedSprite, IconGrid, ListGrid, Banner
    }

    /**
     * Each widget type name maps to its WidgetsEnum ordinal, so "Sprite" gives 0, "Label" gives 6
     * and "Banner" gives 13; reordering the enum changes every ID. The double-brace form makes an
     * anonymous HashMap subclass, and the map stays mutable.
     */
    Map<String, Integer> WIDGETS_MAP = new HashMap<String, Integer>() {
        {
            this.put("Sprite", WidgetsEnum.Sprite.ordinal());
            this.put("CompoundTextField", WidgetsEnum.CompoundTextField.ordinal());
            this.put("TextField", WidgetsEnum.TextField.ordinal());
            this.put("List", WidgetsEnum.List.ordinal());
            this.put("MultipleOptionList", WidgetsEnum.MultipleOptionList.ordinal());
            this.put("OptionList", WidgetsEnum.OptionList.ordinal());
            this.put("Label", WidgetsEnum.Label.ordinal());
            this.put("AnchorLabel", WidgetsEnum.AnchorLabel.ordinal());
            this.put("Button", WidgetsEnum.Button.ordinal());
            this.put("Image", WidgetsEnum.Image.ordinal());
            this.put("MappedSprite", WidgetsEnum.MappedSprite.ordinal());
            this.put("IconGrid", WidgetsEnum.IconGrid.ordinal());
            this.put("ListGrid", WidgetsEnum.ListGrid.ordinal());
            this.put("Banner", WidgetsEnum.Banner.ordinal());

        }
    };
    String PRM_CURRENT_VER = "prmCURRENT_VER";

    interface Sprite {
        int MULTIPLY_TO_SECONDS = 100;
    }

    /**
     * The strings are parsed as hexadecimal, so MAG_EVENT_ID is 4096, SMART_CHIP_EVENT_ID is 8192
     * and NFC_EVENT_ID is 4.
     */
    long MAG_EVENT_ID = Long.parseLong("1000", 16);
    long SMART_CHIP_EVENT_ID = Long.parseLong("2000", 16);
    long NFC_EVENT_ID = Long.parseLong("0004", 16);

    String MANDATORY_FILES_DIR = "posweb";

    int ID_MULTIPLIER = 5;
    String CARACTER_TO_CALCLATE_FONT = "W";
    int RC_BARCODE_CAPTURE = 9001;

}
