/*
 * Mirrors one device's DeviceState into JavaFX properties that the view can bind to. bind
 * registers a state listener and one listener per register offset. Each listener moves to the FX
 * thread with Platform.runLater before it writes its property, and a matching runLater seeds every
 * property with its current value. The status text, the button label and the two enable flags are
 * bindings derived from estadoIndicadorNum, so they follow state changes without listeners of
 * their own. Within this class, every property write happens inside a runLater task, which keeps
 * these writes on the FX thread.
 */
package ar.com.dorralix.tableros.gui;

import ar.com.dorralix.tableros.DeviceState;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TableroModel {
	//Bind Device variables
	public static final String[] ESTADOS = {"Elimindao","Dashabilitado","Detenido","Inaccesible","Conectado"};
	/**
	 * Indexed by the same state number as ESTADOS: states 0 to 2 show "Enlazar" and states 3 and 4
	 * show "Detener", so the button label changes once the state reaches 3.
	 */
	public static final String[] LABEL_CONECTAR = {"Enlazar","Enlazar","Enlazar","Detener","Detener"};
	
	public StringProperty labelBotonConectar = new SimpleStringProperty();
	public StringProperty estadoIndicador =  new SimpleStringProperty();
	/**
	 * Raw state number, set by changeState; the status text, the button label and both enable
	 * flags are computed from it in bind.
	 */
	public IntegerProperty estadoIndicadorNum = new SimpleIntegerProperty();
	
	public BooleanProperty enableUser = new  SimpleBooleanProperty();
	public BooleanProperty tableroHabilitado = new  SimpleBooleanProperty();
	
	public IntegerProperty relojIndicador = new  SimpleIntegerProperty(); //T.3
	public IntegerProperty nuevoReloj = new  SimpleIntegerProperty(); //D.1
	public IntegerProperty produccionHs = new  SimpleIntegerProperty(); //T.5
	public IntegerProperty productividadHs = new  SimpleIntegerProperty(); //T.7
	public IntegerProperty objetivoHorario = new  SimpleIntegerProperty(); //T.8
	public IntegerProperty produccionHoraAnterior = new  SimpleIntegerProperty(); //T.6
	public IntegerProperty objetivosAcumulados = new  SimpleIntegerProperty(); //T.36
	public IntegerProperty MinutosHora = new  SimpleIntegerProperty();
	public IntegerProperty mostrarEnDisplay = new  SimpleIntegerProperty();  //T.27
	public IntegerProperty produccionTurno = new  SimpleIntegerProperty(); // T.10
	public IntegerProperty productividadAcumulado = new  SimpleIntegerProperty(); // T.09
	public IntegerProperty tiempoPrendaActual = new  SimpleIntegerProperty(); // T.15
	public IntegerProperty tiempoPrendaAnterior = new  SimpleIntegerProperty(); // T.13
	public IntegerProperty turnoActual = new  SimpleIntegerProperty(); // T.24
	//Turno 1
	public IntegerProperty inicioTurnoUno = new  SimpleIntegerProperty(); // T.16
	public IntegerProperty inicioRecreoUno = new  SimpleIntegerProperty(); // T.28
	public IntegerProperty finRecreoUno = new  SimpleIntegerProperty(); // T.29
	public  IntegerProperty finTurnoUno = new  SimpleIntegerProperty(); // T.17
	//Turno 2
	public IntegerProperty inicioTurnoDos = new  SimpleIntegerProperty(); // T.18
	public IntegerProperty inicioRecreoDos  = new  SimpleIntegerProperty(); // T.30
	public IntegerProperty finRecreoDos  = new  SimpleIntegerProperty(); // T.31
	public IntegerProperty finTurnoDos  = new  SimpleIntegerProperty(); // T.19
//Turno 3
	public IntegerProperty inicioTurnoTres = new  SimpleIntegerProperty(); // T.20
	public IntegerProperty inicioRecreoTres = new  SimpleIntegerProperty(); // T.32
	public IntegerProperty finRecreoTres = new  SimpleIntegerProperty(); // T.33
	public IntegerProperty finTurnoTres = new  SimpleIntegerProperty(); // T.21
//Turno 4
	public IntegerProperty inicioTurnoCuatro = new  SimpleIntegerProperty(); // T.22
	public IntegerProperty inicioRecreoCuatro = new  SimpleIntegerProperty(); // T.34
	public IntegerProperty finRecreoCuatro = new  SimpleIntegerProperty(); // T.35
	public IntegerProperty finTurnoCuatro = new  SimpleIntegerProperty(); // T.23
	
	/**
	 * For the state, the listener is registered before the first runLater read, so a change that
	 * arrives in between still queues another update. The numeric field bindings below are
	 * independent of each other and of the state bindings.
	 */
	public void bind(DeviceState deviceState)
	{
		deviceState.addOnStateChangeListener(()->Platform.runLater(()->changeState(deviceState.getStateValue())));
		Platform.runLater(()->changeState(deviceState.getStateValue()));
		// ENABLED and the states above it count as enabled. User controls are enabled only in POLLING.
		tableroHabilitado.bind(estadoIndicadorNum.greaterThanOrEqualTo(DeviceState.ENABLED)); 
		enableUser.bind(estadoIndicadorNum.isEqualTo(DeviceState.POLLING));
		// Both string bindings index their arrays with the current state, so state values must lie
		// in 0 to 4. For example, state 3 gives "Inaccesible" with "Detener", and state 4 gives
		// "Conectado" with "Detener".
		estadoIndicador.bind(Bindings.createStringBinding(()->ESTADOS[estadoIndicadorNum.get()], estadoIndicadorNum));
		labelBotonConectar.bind(Bindings.createStringBinding(()->LABEL_CONECTAR[estadoIndicadorNum.get()], estadoIndicadorNum));
		// Each call ties one DeviceState register offset to one property; the offset constant
		// picks which device field that property shows.
		bindProperty(deviceState,DeviceState.rPantalla,mostrarEnDisplay);
		bindProperty(deviceState,DeviceState.rTime,relojIndicador);
		bindProperty(deviceState,DeviceState.rSetTime,nuevoReloj);
		bindProperty(deviceState,DeviceState.rProdHs,produccionHs);
		bindProperty(deviceState,DeviceState.rProdHora,productividadHs);
		bindProperty(deviceState,DeviceState.rObjHs,objetivoHorario);
		bindProperty(deviceState,DeviceState.rProdHrAnt,produccionHoraAnterior);
		bindProperty(deviceState,DeviceState.rObjAcu,objetivosAcumulados);
		bindProperty(deviceState,DeviceState.rProdTurno,produccionTurno);
		bindProperty(deviceState,DeviceState.rProdAcu,productividadAcumulado);
		bindProperty(deviceState,DeviceState.rAuxTiempo,tiempoPrendaActual);
		bindProperty(deviceState,DeviceState.rUltTiempo,tiempoPrendaAnterior);
		bindProperty(deviceState,DeviceState.rTurnoAct,turnoActual);
		//Turno uno
		bindProperty(deviceState,DeviceState.rIniRecT1,inicioRecreoUno);
		bindProperty(deviceState,DeviceState.rFinRecT1,finRecreoUno);
		bindProperty(deviceState,DeviceState.rIniT1,inicioTurnoUno);
		bindProperty(deviceState,DeviceState.rFinT1,finTurnoUno);
		//Turno dos
		bindProperty(deviceState,DeviceState.rIniRecT2,inicioRecreoDos);
		bindProperty(deviceState,DeviceState.rFinRecT2,finRecreoDos);
		bindProperty(deviceState,DeviceState.rIniT2,inicioTurnoDos);
		bindProperty(deviceState,DeviceState.rFinT2,finTurnoDos);
		//Turno tres
		bindProperty(deviceState,DeviceState.rIniRecT3,inicioRecreoTres);
		bindProperty(deviceState,DeviceState.rFinRecT3,finRecreoTres);
		bindProperty(deviceState,DeviceState.rIniT3,inicioTurnoTres);
		bindProperty(deviceState,DeviceState.rFinT3,finTurnoTres);
		//Turno cuatro
		bindProperty(deviceState,DeviceState.rIniRecT4,inicioRecreoCuatro);
		bindProperty(deviceState,DeviceState.rFinRecT4,finRecreoCuatro);
		bindProperty(deviceState,DeviceState.rIniT4,inicioTurnoCuatro);
		bindProperty(deviceState,DeviceState.rFinT4,finTurnoCuatro);
	}
	

	/**
	 * Called only from runLater tasks in bind, so the state number and everything derived from it
	 * change on the FX thread.
	 */
	private void changeState(int stateValue) {
		estadoIndicadorNum.set(stateValue);
	}

	/**
	 * The listener reads getFieldValue when its runLater task runs, not when the change was
	 * reported, so several queued updates all apply the value that is current at that moment. The
	 * trailing runLater copies the present value at once, so the property is right before any
	 * change is reported.
	 */
	private void bindProperty(DeviceState deviceState, int offset, IntegerProperty bindedProp) {
		deviceState.addOnFieldChangeListener(offset,()->Platform.runLater(()->{
			bindedProp.set(deviceState.getFieldValue(offset));}));
		Platform.runLater(()->bindedProp.set(deviceState.getFieldValue(offset)));
		
	}

}
