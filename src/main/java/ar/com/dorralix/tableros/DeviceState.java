package ar.com.dorralix.tableros;

/**
 * Read-only view of a device image, plus registration of its listeners.
 */
public interface DeviceState {
    //Estados objetivos del dispositivo.
    public static final int DELETED = 0;
    public static final int DISABLED = 1;
    public static final int ENABLED = 2;
    public static final int INACCESIBLE = 3;
    public static final int POLLING = 4;

	/**
	 * Indexed by the state codes above, so the entries must stay in the same order as codes 0 to
	 * 4.
	 */
	public static final String[] STATES = {
			"Deleted",
			"Disabled",
			"Enabled",
			"Inaccesible",
			"Polling"
	};

    /**
     * Register offsets inside the image, 0 to 38, matching IMAGE_SIZE 39 in DeviceImage. They
     * index both field values and field listeners.
     */
    public static final int rCmd          =  0; //!< RW: Bits cmd del panel
    public static final int rSetTime      =   1; //!< W:  Ajusta el reloj del panel
    public static final int rSetDate      =   2; //!< W:  Ajusta la fecha del panel
    public static final int rTime         =   3; //!< R:  Registro de estado del reloj
    public static final int rMinutosDec   =   4; //!< R:  Resultado de la cuenta de los minitos decidos
    public static final int rProdHs       =   5; //!< R:  Contiene los segundos acumulados en la hora actual
    public static final int rProdHrAnt    =   6; //!< R:  Contiene los segundos acumulados en la hora anterior
    public static final int rProdHora     =   7; //!< R:  Se actualiza cada vez que se conmuta la cuenta de horas
    public static final int rObjHs        =   8; //!< R:  Contiene el objetivo de pzas por hora actual
    public static final int rProdAcu      =   9; //!< R:  Produccion acumulada del Turno
    public static final int rProdTurno    =   10; //!< R:  Produccion del turno actual y anterior arranca en 0
    public static final int rProdTurnoAnt =   11;
    public static final int rTempObjHs    =   12; //!< R:  Turno actual RegistWRO asignado para guardar el tiempo objetivo por hs
    public static final int rUltTiempo    =   13; //!< R:  El tiempo qwu se considera se utlizo para conteo de piezas
    public static final int rDatoListo    =   14; //!< W:
    public static final int rAuxTiempo    =   15; //!< R:  Se queda con lo realmente trabajado
    public static final int rIniT1        =   16; //!< RW: Hora de inicio turno 1
    public static final int rFinT1        =   17; //!< RW: Hora de fin turno 1
    public static final int rIniT2        =   18; //!< RW: Hora de inicio turno 2
    public static final int rFinT2        =   19; //!< RW: Hora de fin turno 2
    public static final int rIniT3        =   20; //!< RW: Hora de inicio turno 3
    public static final int rFinT3        =   21; //!< RW: Hora de inicio turno 3
    public static final int rIniT4        =   22; //!< RW: Hora de inicio turno 4
    public static final int rFinT4        =   23; //!< RW: Hora de inicio turno 4
    public static final int rTurnoAct     =  24; //!< Almacena el numero del turno que esta en proceso de ser atendido. 1 a 4
    public static final int rTurnoAnt     =   25; //!< Almacena el ultimo turno atendido. 1 a 4
    public static final int rObjDia        =   26; //!< RW Objetivo de piezas a realizar durante el dia.
    public static final int rPantalla      =   27; //!< R Pantalla a mostrar en el LCD4X20 o 16X2.

    public static final int rIniRecT1      =   28; //!< Hora de inicio del recreo del turno 1
    public static final int rFinRecT1      =   29; //!< Hora de fin del recreo del turno 1
    public static final int rIniRecT2      =   30; //!< Hora de inicio del recreo del turno 2
    public static final int rFinRecT2      =   31; //!< Hora de fin del recreo del turno 2
    public static final int rIniRecT3      =   32; //!< Hora de inicio del recreo del turno 3
    public static final int rFinRecT3      =   33; //!< Hora de fin del recreo del turno 3
    public static final int rIniRecT4      =   34; //!< Hora de inicio del recreo del turno 4
    public static final int rFinRecT4      =   35; //!< Hora de fin del recreo del turno 4
    public static final int rObjAcu        =   36; //!< Objetivo de Cuenta Acumulado en el turno.
    public static final int rObjHsAnt      =   37; //!< Objetivo de la hora anterior Usada para el Reg. 30
    public static final int rContMin       =   38; //!< Objetivo

    //Eventos del dispositivo.
    public void addOnStateChangeListener(Runnable onStateChange);

    public void removeOnStateChangeListener(Runnable onStateChange);

    /**
     * offset must be between 0 and 38.
     */
    public void addOnFieldChangeListener(int offset,Runnable onFieldChange);

    public void removeOnFieldChangeListener(int offset,Runnable onFieldChange);

    public void addReadErrorListener(Runnable onReadError);

    public void removeReadErrorListener(Runnable onReadError);

    public void addWriteErrorListener(Runnable onWriteError);

    public void removeWriteErrorListener(Runnable onWriteError);

    /**
     * Returns the last value read at offset, or 0 before any read.
     */
    public int getFieldValue(int offset);

    /**
     * Returns one of the state codes above.
     */
    public int getStateValue();

    /**
     * Out-of-range codes return an error text instead of throwing.
     */
    static public String getState(int stateValue) {
    	if(0 <= stateValue && stateValue < STATES.length) {
    		return STATES[stateValue];
		}
    	return "ERRROR";
	}
}
