package com.sylefen.pwhal.common.coordinator

import android.graphics.Bitmap
import com.sylefen.pwhal.common.model.PinPadResult

/**
 * Defines la API publica de todos los componentes HAL disponibles, así como las definiciones
 * de constantes y tipos asociadas a cada uno de ellos.
 */
interface Hal {

    /**
     * La interfaz del HAL de la impresora, permite
     * conenctarse y desconectarse a la(s) impresora(s), manejar el status, obtener información
     * relevante y gestionar los diferentes componentes para poder imprimir el contenido deseado.
     */
    interface Printer {

        /**
         * La impresora puede tener diferentes estados que pueden ser útiles para determinar si
         * se puede imprimir o si su abierta o cerrada de acuerdo a su conexión.
         */
        enum class PrinterState {
            /**
             * These ordinals (Opened 0, Closed 1, NoPaper 2) do not match the Int codes in the
             * companion; for example, PRINTER_STATUS_PAPER_OUT is 1 and PRINTER_STATUS_CLOSE is
             * -2. Since getStatus returns an Int, an ordinal is never comparable with a status
             * code.
             */
            Opened, Closed, NoPaper
        }

        /**
         * Determina la alineación del contenido a imprimir.
         */
        enum class Alignment {
            /**
             * Alignment is taken only by the Bitmap overload of printImage. The ByteArray overload
             * takes width, height, offset and factor instead.
             */
            LEFT, CENTER, RIGHT
        }

        /**
         * Inicializa el componente.
         * Debe de ser llamado antes de cualquier otro método.
         */
        fun initialize()

        /**
         * Debe ser llamado para inicializar los componentes de conectividad para poder comunicarse
         * de forma física con el dispositivo hardware.
         * @return Retorna [PRINTER_OK ] o [PRINTER_ERROR].
         */
        fun open(): Int

        /**
         * Debe ser llamado para cerrar la impresora y evitar perdidas de memoria al dejar conexiones
         * abiertas o pedir que el usuario reinicie para poder liberarlas.
         * @return Retorna [PRINTER_OK ] o [PRINTER_ERROR].
         */
        fun close(): Int

        /**
         * Imprime una línea de texto que se integrará con cualquiera de las otras impresiones
         * que anteriormente hayan quedado colgadas en memoria.
         * @return Retorna [PRINTER_OK ] o [PRINTER_ERROR].
         */
        fun printLn(text: String):Int

        /**
         * Imprimir el contenido que haya quedado en memoria previo a inicializar una impresión
         * de más de una línea.
         * @return Retorna [PRINTER_OK ] o [PRINTER_ERROR].
         */
        fun flush():Int

        /**
         * Imprime un gráfico con las dimensiones y el aligment deseado.
         * @return Retorna [PRINTER_OK ] o [PRINTER_ERROR].
         */
        fun printImage(imageBmp: Bitmap, alignment: Alignment): Int

        /**
         * Imprime una imagen a partir de sus datos en bytes.
         * @return Retorna [PRINTER_OK ] o [PRINTER_ERROR].
         */
        fun printImage(imageData: ByteArray, width: Int, height: Int, offset: Int, factor: Int) :Int

        /**
         * Obtiene el contraste por defecto de la impresora.
         */
        fun getDefaultContrast(): Int

        /**
         * Obtiene el contraste actual de la impresora.
         */
        fun getContrast(): Int

        /**
         * Uso para definer el contraste de la impresora.
         * @return Retorna [PRINTER_OK ] o [PRINTER_ERROR].
         */
        fun setContrast(contrast: Int):Int

        /**
         * Obtiene el estado de la impresora.
         */
        fun getStatus(): Int

        /**
         * Unlike setContrast, both mode setters return nothing, so a rejected mode cannot be
         * reported through a return value. The accepted mode values are not defined in this
         * interface.
         */
        fun setHeightMode(mode : Int)

        fun setWidthMode(mode : Int)

        /**
         * Status codes are positive for paper, heat and busy conditions. PRINTER_STATUS_CLOSE (-2)
         * is negative, next to PRINTER_ERROR (-1), so a `< 0` test on getStatus alone cannot tell
         * a closed printer from a general error. PRINTER_STATUS_PAPER_LOW (4) is declared last and
         * has the highest value.
         */
        companion object {
            /**
             * HAL executed successfully
             */
            const val PRINTER_OK = 0

            /**
             * HAL general error
             */
            const val PRINTER_ERROR = -1

            /**
             * HAL printer paper is out
             */
            const val PRINTER_STATUS_PAPER_OUT = 1

            /**
             * HAL printer over heat
             */
            const val PRINTER_STATUS_OVER_HEAT = 2

            /**
             * HAL printer is busy
             */
            const val PRINTER_STATUS_BUSY = 3

            /**
             *  HAL printer is close
             */
            const val PRINTER_STATUS_CLOSE = -2

            /**
             * HAL printer paper run low
             */
            const val PRINTER_STATUS_PAPER_LOW = 4
        }
    }

    /**
     * Several operations come in pairs. A start* call takes the input String and returns an Int
     * code, and a counterpart with no input returns a PinPadResult or Int code. The pairs are
     * startGetPIN/getPIN, startGetCard/getCard, startCheckEvent/checkEvent,
     * startRemoveCard/removeCard, startGenericCmd/genericCmd, startChipDirect/chipDirect and
     * startGoOnChip/goOnChip. The Int codes are the PP_* constants below.
     */
    interface PinPadInterface {

        /**
         * Abrir el puerto con la pinpad
         * @return Retorna [PP_OK ] o un código de error.
         */
        fun open(): Int

        /**
         * Cerrar el puerto con la pinpad
         * @return Retorna [PP_OK ] o un código de error.
         */
        fun close(psIdleMsg: String): Int

        /**
         * Aborta la operación en curso
         * @return Retorna [PP_OK ] o un código de error.
         */
        fun abort():Int

        /**
         * tableLoadInit, tableLoadRec and tableLoadEnd are named as one Init, Rec, End sequence.
         * Rec is the only one that takes a ByteArray, and End takes no input.
         */
        fun tableLoadInit(psInput : String) : Int

        fun tableLoadRec(psInput : ByteArray) : Int

        fun tableLoadEnd() : Int

        /** Cambiar alguno de los parametros que la pinpad utiliza
         * @return Retorna [PP_OK ] o un código de error.
         */
        fun changeParameter(input : String) : Int

        /**
         * This is the counterpart of startChipDirect, which returns only an Int code; the
         * PinPadResult comes from here.
         */
        fun chipDirect() : PinPadResult

        fun startChipDirect(input: String) : Int

        /**
         * This is the counterpart of startGoOnChip. It takes no input, because the input and tags
         * are given to the start call.
         */
        fun goOnChip() : PinPadResult

        fun getDUKPT(psInput: String) : PinPadResult

        fun getTimeStamp(psInput: String): PinPadResult

        fun encryptBuffer(psInput: String): PinPadResult

        fun getInfo(psInput: String): PinPadResult

        fun defineWKPAN(psInput: String): PinPadResult

        /**
         * Unlike the neighbouring key and encryption calls, loadIPK returns only an Int code and
         * no PinPadResult.
         */
        fun loadIPK(psInput: String): Int

        /**
         * It takes no input, unlike the other key calls around it.
         */
        fun genTKCertificate(): PinPadResult

        fun reCipher3DES(psInput : String) : PinPadResult

        /** Iniciar proceso de captura de tecla
         * @return Retorna [PP_OK ] o un código de error.
         */
        fun startGetKey() : Int

        /** Capturar tecla presionada por el usuario si ya se inicio
         * el proceso de getKey
         * @return Retorna [PP_OK ] o un código de error.
         */
        fun getKey() : Int

        /** Mostrar un mensaje en el display
         * @return Retorna [PP_OK ] o un código de error.
         */
        fun display(psMsg: String): Int

        /** Mostrar un mensaje extendido en el display */
        fun displayEx(psMsg: String): Int

        /**  Iniciar la captura de PIN  **/
        fun startGetPIN(psInput: String): Int

        /** Obtiene el PIN capturado en el proceso iniciado por [startGetPIN]
         */
        fun getPIN(): PinPadResult

        /** Inicia la captura de informacion del método de pago.
         */
        fun startGetCard(psInput: String): Int

        /** Reanuda el proceso iniciado por [startGetCard] **/

        fun resumeGetCard(): Int

        /** Accesa la información obtenida por la función [startGetCard]
         */
        fun getCard(): PinPadResult

        /** Obtiene los parametros de la pinpad
         */
        fun getParameter(psInput: String): PinPadResult

        /**
         * This is the counterpart of startGenericCmd. It takes no input, so the command is
         * supplied at the start call.
         */
        fun genericCmd(): PinPadResult

        /** Inicia la verificación de eventos
         */
        fun startCheckEvent(psInput: String): Int

        /** Obtiene el resultado del proceso iniciado por [startCheckEvent]
         */
        fun checkEvent(): PinPadResult

        /** Termina el proceso iniciado por [startRemoveCard]
         */
        fun removeCard() : Int

        /** Empieza el proceso para retirar la tarjeta
         */
        fun startRemoveCard(psInput: String): Int

        /**
         * Input and tags are passed as two separate Strings, both here and in finishChip.
         * finishChip returns a PinPadResult directly, with no start call.
         */
        fun startGoOnChip(psInput : String, psTags: String): Int

        fun finishChip(psInput : String, psTags: String) : PinPadResult

        /** Inicia un comando genérico
         */
        fun startGenericCmd(psInput: String): Int

        /** Obtiene la versión de pagos sin contacto.
         */
        fun getCtlsVersion(): PinPadResult

        fun getKSN(psMsg: String): PinPadResult

        /**
         * This companion is named, so the constants are reachable as PinPadInterface.PP_OK and the
         * object as PinPadInterface.PP. Values are grouped by tens. 0 to 8 cover success,
         * progress, notification and key results. The 10s are call and parameter errors, the 20s
         * tables, the 30s port and communication, and the 40s internal, magnetic, PIN and
         * card-presence codes. The 50s are SAM, the 60s and 70s card, and the 80s contactless.
         * Gaps such as 3 or 9 have no named constant, and PP_CTLSSMULTIPLE (80) is declared after
         * PP_ERRCTLSS (81).
         */
        companion object PP {
            /**  Constantes de éxito o error reportadas por la pinpad **/

            //Operacion exitosa
            const val PP_OK = 0
            //Operación en ejecución
            const val PP_PROCESSING = 1
            //Mensaje de notificación
            const val PP_NOTIFY = 2
            //Tecla Back-Space presionada
            const val PP_BACKSP = 8
            //tecla de función 1, 2, 3 y 4
            const val PP_F1 = 4
            /**
             * The function keys are consecutive, so key n maps to PP_F1 + n - 1 for n in 1..4.
             * PP_BACKSP (8) follows PP_F4 directly.
             */
            const val PP_F2 = 5
            const val PP_F3 = 6
            const val PP_F4 = 7
            //Llamada inválida
            const val PP_INVCALL = 10
            //Un parámetro está fuera del formato esperado
            const val PP_INVPARM = 11
            //Expiró el tiempo establecido
            const val PP_TIMEOUT = 12
            //Operación cancelada
            const val PP_CANCEL = 13
            //La pinpad ya está abierta
            const val PP_ALREADYOPEN = 14
            //Operación usada sin un Open exitoso
            const val PP_NOTOPEN = 15
            //Error al ejecutar función
            const val PP_EXECERR = 16
            //El modelo de pinpad utilizado no soporta la función
            const val PP_INVMODEL = 17
            //Función no disponible
            const val PP_NOFUNC = 18
            //Tablas expiradas
            const val PP_TABEXP = 20
            //Error en las tablas
            const val PP_TABERR = 21
            //No hay aplicación
            const val PP_NOAPPLIC = 22
            //Error con el puerto de la pinpad
            const val PP_PORTERR = 30
            //Error en la comunicación con la pinpad
            const val PP_COMMERR = 31
            //Status de la pinpad desconocido
            const val PP_UNKNOWNSTAT = 32
            //Respuesta del PinPad indica un error
            const val PP_RSPERR = 33
            //Tiempo expiro al esperar una respuesta
            const val PP_COMMTOUT = 34
            //Error interno
            const val PP_INTERR = 40
            //Error en los datos de la banda magnética
            const val PP_MCDATAERR = 41
            //Error en el PIN
            const val PP_ERRPIN = 42
            //No hay tarjeta
            const val PP_NOCARD = 43
            //El pinpad esta ocupado pidiendo el PIN
            const val PP_PINBUSY = 44
            //Error en el SAM
            const val PP_SAMERR = 50
            //No hay SAM
            const val PP_NOSAM = 51
            //SAM no reconocido
            const val PP_SAMINV = 52

            //Dumbcard
            const val PP_DUMBCARD = 60
            //Error en la tarjeta
            const val PP_ERRCARD = 61
            //Tarjeta no válida
            const val PP_CARDINV = 62
            //Tarjeta bloqueada, usar otra tarjeta
            const val PP_CARDBLOCKED = 63
            //Tarjeta no autenticada
            const val PP_CARDNAUTH = 64
            //Tarjeta expirada, usar otra tarjeta
            const val PP_CARDEXPIRED = 65
            //Tarjeta con estructura errónea
            const val PP_CARDERRSTRUCT = 66
            //Tarjeta invalidada
            const val PP_CARDINVALIDAT = 67
            //Problemas con la tarjeta
            const val PP_CARDPROBLEMS = 68
            //Datos de la tarjeta inválidos
            const val PP_CARDINVDATA = 69
            //Aplicación de la tarjeta no disponible
            const val PP_CARDAPPNAV = 70
            //Aplicación de la tarjeta no autenticada
            const val PP_CARDAPPNAUT = 71
            //Tarjeta con Saldo insuficiente
            const val PP_NOBALANCE = 72
            //Se excedió el límite operativo de la tarjeta
            const val PP_LIMITEXC = 73
            //Tarjeta no vigente
            const val PP_CARDNOTEFFECT = 74
            //Moneda inválida
            const val PP_VCINVCURR = 75
            //Error en el fallback
            const val PP_ERRFALBACK = 76
            //Error contactless
            const val PP_ERRCTLSS = 81
            //Se detectó más de una tarjeta contactless
            const val PP_CTLSSMULTIPLE = 80
            //Tarjeta contactless invalidada
            const val PP_CTLSSINVALIDAT = 82
            //Problemas con la tarjeta contactless
            const val PP_CTLSSPROBLEMS = 83
            //Aplicación de la tarjeta contactless no disponible
            const val PP_CTLSSAPPNAV = 84
            //Aplicación de la tarjeta contactless no autenticada
            const val PP_CTLSSAPPNAUT = 85
            //Tarjeta contactless con Cardholder Verification Method (CVM) externo
            const val PP_CTLSSEXTCVM = 86
            //Contactless Fallback
            const val PP_CTLSFALLBACK = 87

        }
    }

    /**
     * Every call after initialize takes a slot number. The slot constants in the companion run
     * from SC_CUSTOMER_SLOT (1) to SC_ICC4_SLOT (6), with SAM slot n at n + 2.
     */
    interface Smartcard {

        /**
         * Inicializar el componente de Smartcard.
         * Debe ser llama antes de cualquier metodo.
         */
        fun initialize()

        /**
         * Inicializa y abre la comunicación con el lector de tarjetas (slot).
         *
         * @param slot El número del slot correspondiente al smartcard que se quiere abrir.
         *             El slot de cliente (customer slot) es el 1.
         * @return Retorna [SC_OK] o sino un código de error.
         */
        fun open(slot: Int): Int

        /**
         * Reinicia y reconecta una tarjeta inteligente y su lector.
         *
         * @param slot El número del slot correspondiente al smartcard que se quiere resetear.
         *             El slot de cliente (customer slot) es el 1.
         * @return Retorna [SC_OK] o sino un código de error.
         */
        fun reset(slot: Int): Int

        /**
         * Retorna el estado del lector de tarjetas (slot).
         *    SC_ST_CLOSED  = 0,
         *    SC_ST_OPENED  = 1,
         *    SC_ST_RESET   = 2
         *
         * @param slot El número del slot correspondiente al smartcard del que se quiere consultar el estado.
         *             El slot de cliente (customer slot) es el 1.
         * @return Retorna el estado o sino un código de error.
         */
        fun getStatus(slot: Int): Int

        /**
         * Detecta si hay presencia de una tarjeta inteligente dentro del de lector de tarjetas (slot).
         *    SC_DETECT_NO_CARD    =   0,
         *    SC_DETECT_HAS_CARD   =   1
         *
         * @param slot El número del slot correspondiente al smartcard que se quiere detectar.
         *             El slot de cliente (customer slot) es el 1.
         * @return Retorna SC_DETECT_NO_CARD o SC_DETECT_HAS_CARD o sino un código de error.
         */
        fun detectCard(slot: Int): Int

        /**
         * Permite obtener la cadena ATR (Answer To Reset) de una tarjeta inteligente.
         *
         * @param slot El número del slot correspondiente al smartcard que se quiere consultar la cadena ATR.
         *             El slot de cliente (customer slot) es el 1.
         * @return La cadena ATR.
         *
         */
        fun getAtr(slot: Int): ByteArray

        /**
         * getAtr, getHistoricalBytes, transmitAPDU and resetEx return a ByteArray, so none of them
         * can return the SC_* Int codes used by the other calls.
         */
        fun getHistoricalBytes(slot: Int): ByteArray

        /**
         * Permite mandar un comando APDU a la tarjeta inteligente y obtener su respuesta.
         *
         * @param slot El número del slot correspondiente al smartcard que se quiere enviar comando.
         *             El slot de cliente (customer slot) es el 1.
         * @param apdu el comando APDU que se quiere enviar en bytes.
         * @return La respuesta de la tarjeta.
         */
        fun transmitAPDU(slot: Int, apdu: ByteArray): ByteArray

        /**
         * Reinicia el smartcard y obtiene su ATR.
         *
         * @param slot El número del slot correspondiente al smartcard que se quiere enviar comando.
         *             El slot de cliente (customer slot) es el 1.
         */
        fun resetEx(slot: Int): ByteArray

        /**
         * Cerrar el lector de tarjetas (slot).
         *
         * @param slot El número del slot correspondiente al smartcard que se quiere enviar comando.
         *             El slot de cliente (customer slot) es el 1.
         */
        fun close(slot: Int): Int

        /**
         * This companion is named, and its name differs from the interface only in the case of one
         * letter; the constants are reachable as Smartcard.SC_OK. SC_OK, SC_ST_CLOSED and
         * SC_DETECT_NO_CARD all equal 0, and every error code is negative (-1 to -12, plus -99).
         * Results of getStatus and detectCard are therefore checked for a negative value first. A
         * 0 from getStatus means a closed slot, not success.
         */
        companion object SmartCard {
            /**
             * General error code.
             */
            const val SC_ERR = -99

            /**
             * Invalid Parameter.
             */
            const val SC_ERR_INVALID_PARAM = -1

            /**
             * Slot not opened.
             */
            const val SC_ERR_SLOT_NOT_OPEN = -2

            /**
             * Card absent.
             */
            const val SC_ERR_CARD_ABSENT = -3

            /**
             * Card reset.
             */
            const val SC_ERR_CARD_RESET = -4

            /**
             * Not supported.
             */
            const val SC_ERR_NOT_SUPPORTED = -5

            /**
             * Invalid command.
             */
            const val SC_ERR_INVALID_COMMAND = -6

            /**
             * No response received from the card.
             */
            const val SC_ERR_NO_SW_RECEIVED = -7

            /**
             * No reader found.
             */
            const val SC_ERR_NO_READER_FOUND = -8

            /**
             * Failed to open the reader.
             */
            const val SC_ERR_FAILED_TO_OPEN_READER = -9

            /**
             * Failed to connect to the card.
             */
            const val SC_ERR_FAILED_TO_CONNECT_TO_CARD = -10

            /**
             * A slot is already open.
             */
            const val SC_ERR_A_SLOT_IS_ALREADY_OPENED = -11

            /**
             * Failed to allocate memory.
             */
            const val SC_ERR_FAILED_TO_ALLOC_MEMORY = -12

            /**
             * Operation was successfully executed.
             */
            const val SC_OK = 0

            /**
             *  Slot status is closed.
             */
            const val SC_ST_CLOSED = 0

            /**
             *  Slot status is opened.
             */
            const val SC_ST_OPENED = 1

            /**
             *  Slot status is reset.
             */
            const val SC_ST_RESET = 2

            /**
             * No ICC detected
             */
            const val  SC_DETECT_NO_CARD = 0

            /**
             * ICC detected
             */
            const val  SC_DETECT_HAS_CARD = 1

            /**
             * Customer slot
             */
            const val SC_CUSTOMER_SLOT = 1

            /**
             * SAM 0 slot
             */
            const val SC_ICC0_SLOT = 2

            /**
             * SAM 1 slot
             */
            const val SC_ICC1_SLOT = 3

            /**
             * SAM 2 slot
             */
            const val SC_ICC2_SLOT = 4

            /**
             * SAM 3 slot
             */
            const val SC_ICC3_SLOT = 5

            /**
             * SAM 4 slot
             */
            const val SC_ICC4_SLOT = 6
        }
    }

    /**
     * Interfaz que contiene métodos para la lógica con la red.
     */
    interface Network {

        /**
         * Configura el modo de escaneo de un componente de conectividad.
         *
         * @param networkType tipo de componente de conectividad.
         * @param mode modo de escaneo.
         * @return
         */
        fun setScan(networkType: Int, mode: Int): Int

        /**
         * Define el componente de conectividad preferido.
         *
         * @param networkType tipo de componente de conectividad a utilizar para la lógica.
         * @param timeout tiempo de espera.
         */
        fun setNetworkPreference(networkType: Int, timeout: Int): Int

        /**
         * Actualiza los datos del access point al cual se pretende conectar con wi-fi.
         *
         * @param type identificador de característica de componente de conectividad.
         * @param ssid nombre del access point.
         * @param password contraseña del access point.
         */
        fun updateWifiNetwork(type: Int, ssid: String, password: String): Int

        /**
         *  Actualiza el Access Point Name (APN) al cual se pretende conectar para realizar operaciones
         *  por medio de una co-nectividad especifica
         * @param apn nombre del APN.
         * @param tel1 numero de teléfono.
         * @param authType modo de autenticación.
         * @param user usuario del APN.
         * @param pass contraseña del APN.
         */
        fun updateMobileNetwork(apn: String, tel1: String, authType: Int, user: String, pass: String) : Int

        /**
         * Identifica el componente de connectividad que esta siendo utilizado para alguna operación.
         *
         */
        fun getActiveNetwork(): Long

        /**
         * Realiza una operación de ping sobre una dirección IP dada por medio de algún componente de
         * conectividad para evaluar el envió y recepción de datos.
         * @param networkType componente de conectividad a utilizar para el envió y recepción de datos.
         * @param ipAddress dirección IP del servidor con la cual se quiere obtener una respuesta.
         * @param dataLen tamaño del paquete a enviar.
         * @param timeout tiempo de espera por una respuesta del servidor.
         */
        fun icmpPing(networkType: Int, ipAddress: String, dataLen: Int, timeout: Int) : Int

        /**
         * Cambia el modo de energía de un componente de conectividad.
         * @param mode parametro de activación del componente de conectividad.
         */
        fun setPowerMode(networkType: Int, mode: Int) : Int

        /**
         * Obtiene el estado en el cual se encuentra un componente de conectividad.
         *
         */
        fun getPowerMode(networkType: Int): Int

        /**
         * Registra los listeners de conectividad.
         */
        fun registerListeners()

        /**
         * Elimina el registro de los listeners de conectividad.
         */
        fun unregisterListeners()

        /**
         * The mode constants in the companion are Strings, and mtsUnknown is the text "0", not the
         * number 0, so comparisons use String equality.
         */
        fun getMtsMode(): String

        fun setNativeNetwork(nativeNetworkImp: CoordinatorContract.NativeNetwork)

        /**
         * These identifiers are Long, matching the return type of getActiveNetwork. setScan,
         * setNetworkPreference, icmpPing and the power-mode calls take networkType as Int, so a
         * value from here is passed with toInt(). Values 0 to 8 are consecutive, and Invalid (-1)
         * and None (0) are distinct answers.
         */
        interface PWNetworkTypes{
            companion object {
                /**
                 * Type of Network interface
                 */
                const val Invalid        : Long = -1

                const val None           : Long = 0

                const val PhoneLine      : Long = 1

                const val GPRS           : Long = 2

                const val CDMA           : Long = 3

                const val CDMA1x         : Long = 4

                const val Ethernet       : Long = 5

                const val WiFi           : Long = 6

                const val Bluetooth      : Long = 7

                const val GSM            : Long = 8
            }
        }

        /**
         * APN status codes are negative, from -1 to -4. Each signal scale has its own
         * not-available value, and each lies outside its valid range. signalNotAvailable (99) is
         * above every RSSI maximum (31, 96 and 97). dbmNotAvailable (-113) is below dbmMin (-111).
         * percentNotAvailable (-1) is below 0.
         */
        companion object {

            /**
             * Status code indicating that the APN creation failed.
             */
            const val APN_CREATION_FAILED = -1

            /**
             * Status code indicating that the APN is already selected.
             */
            const val APN_ALREADY_SELECTED = -2

            /**
             * Status code indicating that the system does not have permissions to use contentResolver.
             */
            const val APN_MISSING_PERMISSION = -3

            /**
             *  Status code indicating that the system does not have the VNGAPN APN.
             */
            const val APN_MISSING_VNGAPN = -4

            /**
             *  Status code indicating that the operation is not supported
             */
            const val notSupported = "NOT_SUPPORTED"

            /**
             *  Status code indicating that the operation is not permitted.
             */
            const val notPermited = "NOT_PERMITED"

            /**
             * Status code indicating an unknown mode
             */
            const val mtsUnknown = "0"

            /**
             * Status code indicating 2G mode
             */
            const val mts2G = "2G"

            /**
             * Status code indicating 3G mode
             */
            const val mts3G = "3G"

            /**
             * Status code indicating 4G mode
             */
            const val mts4G = "4G"

            /**
             * Minimum value for RSSI in WCDMA networks
             */
            const val rssiWcdmaMin = 0

            /**
             * Maximum value for RSSI in WCDMA networks
             */
            const val rssiWcdmaMax = 96

            /**
             * Minimum value for RSSI in LTE networks
             */
            const val rssiLteMin = 0

            /**
             * Maximum value for RSSI in LTE networks
             */
            const val rssiLteMax = 97

            /**
             * Minimum value for RSSI
             */
            const val rssiMin = 1

            /**
             * Maximum value for RSSI
             */
            const val rssiMax = 31

            /**
             * Signal not available
             */
            const val signalNotAvailable = 99

            /**
             * DBM not available, it was not possible to measure the level
             */
            const val dbmNotAvailable = -113

            /**
             * Minimum value for dBm
             */
            const val dbmMin = -111

            /**
             * Maximum value for dBm
             */
            const val dbmMax = -51

            /**
             * Maximum number of levels (Not available has percentage -1 and level 0)
             */
            const val maxLevel = 4

            /**
             * Maximum percent
             */
            const val maxPercent = 100

            /**
             * Percentage not available, it was not possible to measure the level
             */
            const val percentNotAvailable = -1
        }
    }

    interface SystemFunctions {

        fun updateOS(path: String): Int

        fun installApp(path: String): Int
    }

    /**
     * The start and stop listener calls return Evt.OK (0) on success. A single CallBack set
     * through setCallBack receives all four event kinds.
     */
    interface Event {
        /**
         * Registra los métodos del callback en los listeners.
         */
        fun setCallBack(callBack: CallBack)

        /**
         * Inicia el listener de eventos de magnéticos para que después pueda capturar estos eventos
         * en su método de CallBack asociado. Si no se inicia no se podrán capturar eventos de este tipo.
         *
         * @return retorna [OK] o error.
         */
        fun startMagneticListener(): Int

        /**
         * Detiene el listener de eventos de magneticos, para no capturar eventos de este tipo aunque sean
         * encontrados.
         * @return retorna [OK] o error.
         */
        fun stopMagneticListener(): Int

        /**
         * Inicia el listener de eventos de SmartCards para que después pueda capturar estos eventos en su
         * método de CallBack asociado. Si no se está ejecutando al menos un listener, no se podrán capturar
         * eventos de este tipo.
         * @return retorna [OK] o error.
         */
        fun startSmartListener(): Int

        /**
         * Detiene el listener de eventos de SmartCards, para no capturar eventos de este tipo aunque sean
         * encontrados.
         * @return retorna [OK] o error.
         */
        fun stopSmartListener(): Int

        /**
         * Inicia el listener de eventos del teclado para que después pueda capturar estos eventos en su
         * método de CallBack asociado. Si no se está ejecutando al menos un listener, no se podrán capturar
         * eventos de este tipo.
         * @return retorna [OK] o error.
         */
        fun startKeyListener(): Int

        /**
         * Detiene el listener de eventos del teclado, para no capturar eventos de este tipo aunque sean
         * encontrados.
         * @return retorna [OK] o error.
         */
        fun stopKeyListener(): Int

        /**
         * Inicia el listener de eventos del touch para que después pueda capturar estos eventos en su
         * método de CallBack asociado. Si no se está ejecutando al menos un listener, no se podrán capturar
         * eventos de este tipo.
         * @return retorna [OK] o error.
         */
        fun startTouchListener(): Int

        /**
         * Detiene el listener de eventos del touch, para no capturar eventos de este tipo aunque sean
         * encontrados.
         * @return retorna [OK] o error.
         */
        fun stopTouchListener(): Int

        /**
         * Abre el teclado del dispositivo.
         */
        fun openKeyBoard(): Int

        /**
         * Cierra el teclado del dispositivo.
         */
        fun closeKeyBoard(): Int

        /**
         * Each track arrives as a nullable String with its own length, so one track can be null
         * while another is present. onSmartEvent receives the Long flags of Evt, which can be
         * tested with `and`.
         */
        interface CallBack {

            /**
             * Es llamado cuando se encuentra un evento de magneticos, válido solo si el listener
             * de magneticos se encuentra activo.
             * @param track1 el valor del evento del track 1 magnético.
             * @param track1Len el tamaño del track 1.
             * @param track2 el valor del evento del track 2 magnético.
             * @param track2Len el tamaño del track 2.
             * @param track3 el valor del evento del track 3 magnético.
             * @param track3Len el tamaño del track 3.
             */
            fun onMagneticEvent(
                track1: String?, track1Len: Int, track2: String?,
                track2Len: Int, track3: String?, track3Len: Int,
            )

            /**
             * Es llamado cuando hay un evento de SmartCard (insercion o quitado) validos solo si se
             * tiene algún listener de SmartCards activo.
             * @param evtType el evento obtenido, valido y posibles valores [Event.ICC1_INS], [Event.ICC1_REM],
             * [Event.ICC2_INS], [Event.ICC2_REM]
             */
            fun onSmartEvent(evtType: Long)

            /**
             * Es llamado cuando hay un evento del teclado, valido solo si el listener está activo.
             * @param key el valor de la tecla presionada.
             */
            fun onKeyEvent(key: Int)

            /**
             * Es llamado cuando hay un evento de Touch, valido solo si tiene lalistener de touch activo.
             * @param x las posiciones X de la coordenada presionada.
             * @param y las posiciones Y de la coordenada presionada.
             */
            fun onTouchEvent(x: Float, y: Float)
        }

        /**
         * This companion is named, so the constants are reachable as Event.KBD and the object as
         * Event.Evt. Each event constant is a single distinct bit of a Long: KBD is bit 0,
         * ICC1_INS bit 13, ICC2_INS bit 14, ICC1_REM bit 19, ICC2_REM bit 20, IFD_READY bit 21,
         * IFD_TIMEOUT bit 22 and TOUCH bit 28. Several can be combined in one mask. OK is an Int
         * return code and has no relation to these flags.
         */
        companion object Evt {
            /**
             * Operation was successfully executed.
             */
            const val OK = 0

            /**
             * KBD event generated.
             */
            const val KBD: Long = 0x00000001

            /**
             * ICC Slot 1 inserted.
             */
            const val ICC1_INS: Long = 0x00002000

            /**
             * ICC Slot 2 inserted.
             */
            const val ICC2_INS: Long = 0x00004000

            /**
             * ICC Slot 1 removed.
             */
            const val ICC1_REM: Long = 0x00080000

            /**
             * ICC Slot 2 removed.
             */
            const val ICC2_REM: Long = 0x00100000

            /**
             * Ready card has been inserted in RF slot
             */
            const val IFD_READY: Long = 0x00200000

            /**
             * Card removed from RF slot
             */
            const val IFD_TIMEOUT: Long = 0x00400000

            /**
             * Touch event generated.
             */
            const val TOUCH: Long = 0x10000000
        }
    }

    /**
     * getBatteryCharge returns a Long and the other getters return Strings. isTerminalDocked
     * returns an Int that is compared against DOCKED and NOT_DOCKED.
     */
    interface SystemInfo{
        /**
         * Obtiene la carga de la bateria.
         */
        fun getBatteryCharge(): Long

        /**
         * Obtiene el numero de serie del dispositivo.
         */
        fun getSerialNumber(): String

        /**
         * Obtiene el part number de la terminal.
         */
        fun getPartNumber(): String

        /**
         * Obtiene el modelo de la terminal.
         */
        fun getModel(): String

        /**
         * Regresa la versión de PCI.
         */
        fun getPciVersion(): String

        /**
         * Regresa la versión del firmware.
         */
        fun getFirmwareVersion(): String

        /**
         * Obtiene la versión de Radio del dispositivo.
         */
        fun getRadioFirmwareVersion(): String

        /**
         * Obtiene la dirección física del adaptador de red de la MAC Ehthernet.
         */
        fun getEthernetMacAddress(): String

        /**
         * Obtiene la dirección física del adaptador de red de la MAC Wi-Fi.
         */
        fun getWifiMacAddress(): String

        /**
         * Obtiene la dirección física del adaptador de red de la MAC Bluetooth.
         */
        fun getBluetoothMacAddress(): String

        /**
         * Retorna DOCKED (1) si se encuentra anclado o NOT_DOCKED (0) si no esta anclado.
         */
        fun isTerminalDocked(): Int

        companion object{
            /**
             * Terminal is not docked.
             */
            const val NOT_DOCKED = 0

            /**
             * Terminal is docked.
             */
            const val DOCKED = 1
        }
    }

    /**
     * detectCard returns an Int code, and the later per-card calls select a card by cardIndex.
     * abortDetectCard is the only call here that returns a Boolean instead of a code.
     */
    interface Contactless {

        /**
         * Open the contactless reader
         */
        fun open():Int


        fun close(): Int

        /**
         * Abort any pending card detection
         */
        fun abortDetectCard(): Boolean

        /**
         * Initialize component
         */
        fun initialize()

        /**
         * Detect CTLS cards
         */
        fun detectCard(maxNumberOfCards: Int, timeout: Long): Int

        /**
         * Activate a given CTLS card so that it can be used
         */
        fun activateCard(cardIndex: Int): Int

        /**
         * Deactivate a given CTLS card
         */
        fun deactivateCard(cardIndex: Int): Int

        /**
         * Transmits APDU commands to a given CTLS card
         */
        fun transmitAPDU(cardIndex: Int, apdu: ByteArray): ByteArray

        /**
         * Return the UID of a given CTLS card
         */
        fun getUID(cardIndex: Int): String


        /**
         * Both 0 (CTLSLIB_OK) and 1 (CTLSLIB_CARD_DETECTED) mean success, so a successful
         * detectCard is not always equal to CTLSLIB_OK. Errors run from -1 to -9, plus -99.
         * DEFAULT_RESULT (-100) lies outside all of them. CTLSLIB_NO_CARD_DETECTED (-8) and
         * CTLSLIB_ERR_NOCARD (-2) are separate codes.
         */
        companion object {

            /**
             * The default result when the communication was not yet established.
             */
            const val DEFAULT_RESULT = -100

            /**
             * HAL executed successfully.
             */
            const val CTLSLIB_OK = 0

            /**
             * HAL executed successfully, and indicates that a card was detected by the system.
             */
            const val CTLSLIB_CARD_DETECTED = 1

            /**
             * HAL general error.
             */
            const val CTLSLIB_ERR_UNKNOWN = -99

            /**
             * HAL error: not open error
             */
            const val CTLSLIB_ERR_NOTOPEN = -1

            /**
             * HAL error no card error
             */
            const val CTLSLIB_ERR_NOCARD = -2

            /**
             * HAL error invalid card
             */
            const val CTLSLIB_ERR_INVALIDCARD = -3

            /**
             * HAL error too many cards
             */
            const val CTLSLIB_ERR_TOOMANYCARDS = -4

            /**
             * HAL error invalid parameter
             */
            const val CTLSLIB_ERR_INVALIDPARAM = -5

            /**
             * HAL error there is no hardware for Contactless device
             */
            const val CTLSLIB_ERR_NO_CTLS_HARDWARE = -6

            /**
             * HAL error invalid card driver
             */
            const val CTLSLIB_ERR_INVALIDCARDDRIVER = -7

            /**
             * HAL no card detected
             */
            const val CTLSLIB_NO_CARD_DETECTED = -8

            /**
             * HAL operation canceled
             */
            const val CTLSLIB_CANCEL_DETECTED = -9
        }
    }

    /**
     * Interfaz del lector de códigos de barras.
     */
    interface Scanner {

        /**
         * Inicializa el componente.
         */
        fun initialize()

        /**
         * The format parameter, getDataFormat and getFormats all use Int, the same type as the
         * single-bit BARCODE_* values.
         */
        fun getCODEData(format: Int): Int

        fun getData(): String

        fun getDataFormat(): Int

        fun getFormats(): Int

        /**
         * propValue is a String for every property id, so numeric properties are passed as text.
         */
        fun setCaptureProperty(propName: Int, propValue: String): Int

        companion object {
            /**
             * Every BARCODE_* value is a distinct single bit, from 1 (bit 0) up to 262144 (bit
             * 18). Formats can therefore be combined with `or` and tested with `and` without
             * overlap. For example, BARCODE_QR_CODE or BARCODE_EAN_13 is 1024 + 64 = 1088. Bit
             * order does not follow declaration order: CODABAR, CODE_25 and EAN_128 hold the three
             * highest bits.
             */
            const val BARCODE_AZTEC = 1

            const val BARCODE_CODABAR = 65536

            const val BARCODE_CODE_128 = 8

            const val BARCODE_CODE_25 = 131072

            const val BARCODE_CODE_39 = 2

            const val BARCODE_CODE_93 = 4

            const val BARCODE_DATA_MATRIX = 16

            const val BARCODE_EAN_128 = 262144

            const val BARCODE_EAN_13 = 64

            const val BARCODE_EAN_8 = 32

            const val BARCODE_ITF = 128

            const val BARCODE_MAXICODE = 256

            const val BARCODE_PDF_417 = 512

            const val BARCODE_QR_CODE = 1024

            const val BARCODE_RSS_14 = 2048

            const val BARCODE_RSS_EXPANDED = 4096

            const val BARCODE_UPC_A = 8192

            const val BARCODE_UPC_E = 16384

            const val BARCODE_UPC_EAN_EXTENSION = 32768

            const val CAP_CANCELED = 2

            const val CAP_ERROR = 1

            const val CAP_NONE = 0

            /**
             * CAP_OK has the same value as CAP_NONE (0), so a result of 0 matches both. In a
             * `when`, only the first of the two branches can be taken.
             */
            const val CAP_OK = 0

            const val CAP_UNSFMT = 3

            const val CAP_UNSPROP = 4

            const val DEFAULT_TIMEOUT = 30000

            /**
             * The PROPERTIE_SCAN_* ids are sequential numbers from 1 to 4, not bits. They are
             * declared out of numeric order: WIDTH is 1, HEIGHT 2, TIMEOUT 3 and LABEL 4.
             */
            const val PROPERTIE_SCAN_HEIGHT = 2

            const val PROPERTIE_SCAN_LABEL = 4

            const val PROPERTIE_SCAN_TIMEOUT = 3

            const val PROPERTIE_SCAN_WIDTH = 1
        }
    }
}
