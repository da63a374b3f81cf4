/*
 * JavaFX controller for a paginated panel that shows one device slot at a time out of
 * MainStage.MAX_DISPLAY_QUANTITY and turns user actions into DeviceDataService calls. initialize
 * builds one TableroModel per slot and ties the selected device number to the pagination page;
 * whenever that number changes, a listener rebinds every label, button and text field to the
 * selected model. setDeviceDataService must run after initialize, because it binds each already
 * created model to the service's state for device i + 1. Mouse presses on editable fields open a
 * shared dialog, validate the input and write one device field. salir stops background work,
 * disconnects and saves each slot's enabled flag to the config file before exiting.
 */
package ar.com.dorralix.tableros.gui;

import ar.com.dorralix.tableros.DeviceDataService;
import ar.com.dorralix.tableros.DeviceImage;
import ar.com.dorralix.tableros.DeviceState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Optional;
import java.util.Properties;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Pagination;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.MouseEvent;

import jssc.SerialPortList;

public class ViewController {
	/**
	 * Stays null until setDeviceDataService is called; only the actualize methods check for that.
	 */
	private DeviceDataService service;

	/**
	 * Copies of the service's connection and polling flags that drive menu and button disabling;
	 * they change only when actualizeConnected or actualizePolling is called.
	 */
	private BooleanProperty connected = new SimpleBooleanProperty();
	private BooleanProperty polling = new SimpleBooleanProperty();
	/**
	 * Selected device number, 1-based (page index + 1), so every array lookup subtracts 1.
	 */
	private IntegerProperty nroIndicador = new SimpleIntegerProperty(0);

	/**
	 * One view model per device slot, where index = device number - 1.
	 */
	private TableroModel[] tablerosView = new TableroModel[MainStage.MAX_DISPLAY_QUANTITY];

	/**
	 * Built once in initialize and reused by every field edit.
	 */
	private TextInputDialog nuevoValorDialog;
	private Alert error;

	@FXML
	private Menu conectarMenu;
	@FXML
	private MenuItem desconectarMenuItem;
	@FXML
	private MenuItem enlazarTodosMenuItem;
	@FXML
	private MenuItem detenerTodosMenuItem;
	@FXML
	private MenuItem relojTodosMenuItem;

	@FXML
	private Pagination devicePagination;
	@FXML
	private Label nroIndicadorLBL;
	@FXML
	private Label estadoIndicadorLBL;
	@FXML
	private CheckBox habilitadoCKB;
	@FXML
	private Button conectarBTN;
	@FXML
	private Button relojSistemaBTN;
	@FXML
	private Button nuevoRelojBTN;
	@FXML
	private Button valoresHoraBTN;
	@FXML
	private Button valoresTurnoBTN;
	@FXML
	private Button valoresTurnoAnteriorBTN;
	@FXML
	private TextField relojTableroTF;
	@FXML
	private TextField nuevoRelojTableroTF;
	@FXML
	private TextField produccionHsTF;
	@FXML
	private TextField productividadHsTF;
	@FXML
	private TextField objetivoHorarioTF;
	@FXML
	private TextField produccionHoraAnteriorTF;
	@FXML
	private TextField objetivosAcumuladosTF;
	@FXML
	private TextField produccionTurnoTF;
	@FXML
	private TextField productividadAcumuladaTF;
	@FXML
	private TextField tiempoPrendaActualTF;
	@FXML
	private TextField tiempoPrendaAnteriorTF;
	@FXML
	private TextField turnoActualTF;
	@FXML
	private TextField inicioTurno1TF;
	@FXML
	private TextField inicioRecreo1TF;
	@FXML
	private TextField finRecreo1TF;
	@FXML
	private TextField finTurno1TF;
	@FXML
	private TextField inicioTurno2TF;
	@FXML
	private TextField inicioRecreo2TF;
	@FXML
	private TextField finRecreo2TF;
	@FXML
	private TextField finTurno2TF;
	@FXML
	private TextField inicioTurno3TF;
	@FXML
	private TextField inicioRecreo3TF;
	@FXML
	private TextField finRecreo3TF;
	@FXML
	private TextField finTurno3TF;
	@FXML
	private TextField inicioTurno4TF;
	@FXML
	private TextField inicioRecreo4TF;
	@FXML
	private TextField finRecreo4TF;
	@FXML
	private TextField finTurno4TF;

	/**
	 * Does nothing while no service is attached.
	 */
	public void actualizeConnected() {
		if (service != null)
			connected.set(service.isConnected());
	}

	public void actualizePolling() {
		if (service != null)
			polling.set(service.isPolling());
	}

	/**
	 * Device numbers in the service are 1-based, so slot i is bound to device i + 1.
	 */
	public void setDeviceDataService(DeviceDataService serv) {
		service = serv;
		for (int i = 0; i < tablerosView.length; i++) {
			tablerosView[i].bind(service.getDeviceState(i + 1));
		}
		actualizeConnected();
		actualizePolling();
	}

	/**
	 * Consumes the press so the checkbox does not toggle itself. The service is instead asked for
	 * the opposite of the currently shown state, and the box follows tableroHabilitado once the
	 * service changes it.
	 */
	void habilitar(Event event) {
		event.consume();
		service.setEnable(nroIndicador.get(), !habilitadoCKB.selectedProperty().get());
	}

	/**
	 * Edits a plain numeric field. Integer.decode also accepts hex and octal forms, so "0x10" and
	 * "16" both write 16. Values outside 0..0xffff are sent to the same catch as unparsable text.
	 */
	private void setNuevoValorCampo(int offset) {
		// The dialog opens only while the selected device allows user edits; if the dialog is
		// cancelled, nothing is written.
		if (tablerosView[nroIndicador.get() - 1].enableUser.get()) {
			Optional<String> valor = nuevoValorDialog.showAndWait();
			if (valor.isPresent()) {
				try {
					int value = Integer.decode(valor.get());
					if (value < 0 || value > 0xffff)
						throw new NumberFormatException();
					service.writeField(nroIndicador.get(), offset, value);
				} catch (NumberFormatException e) {
					error.showAndWait();
				}
			}
		}
	}

	/**
	 * Edits a time field that is stored as BCD. The input is entered as digits with no colon, e.g.
	 * "745" or "0745", and both are written as 0x0745.
	 */
	private void setNuevoValorCampoBCD(int offset) {
		if (tablerosView[nroIndicador.get() - 1].enableUser.get()) {
			Optional<String> valor = nuevoValorDialog.showAndWait();
			if (valor.isPresent()) {
				String horaBCD = valor.get();
				int bcdValue = getBCD(horaBCD);
				if (bcdValue != -1)
					service.writeField(nroIndicador.get(), offset, bcdValue);
				else
					error.showAndWait();
			}
		}
	}

	/**
	 * Decodes a BCD time whose high byte holds the hours and low byte the minutes. For example,
	 * 0x1430 gives hora 0x14 = 1*10+4 = 14 and min 0x30 = 30, which prints as "14:30". 0x2500
	 * decodes to hour 25 and yields "invalido".
	 */
	private String fromBCD(IntegerProperty prop) {
		int value = prop.get();
		int hora = value / 0x100;
		hora = hora / 0x10 * 10 + hora % 0x10;
		int min = value % 0x100;
		min = min / 0x10 * 10 + min % 0x10;
		// Pads each part to two digits, so 0x0905 prints as "09:05".
		if (hora < 24 && hora >= 0 && min < 60 && min >= 0) {
			String horas = Integer.toString(hora);
			String mins = Integer.toString(min);
			if (hora < 10)
				horas = '0' + horas;
			if (min < 10)
				mins = '0' + mins;
			return (new StringBuilder().append(horas).append(':').append(mins)).toString();
		}
		return "invalido";
	}

	/**
	 * Encodes "HHMM" or "HMM" as four BCD nibbles, or returns -1 for any other length, non-numeric
	 * text or an out-of-range time. For example, "930" splits into "9" and "30", giving
	 * (9<<8)+(3<<4)+0 = 0x0930.
	 */
	private int getBCD(String horaBCD) {
		String hora, minuto;
		if (horaBCD.length() == 4) {
			hora = horaBCD.substring(0, 2);
			minuto = horaBCD.substring(2, 4);
		} else if (horaBCD.length() == 3) {
			hora = horaBCD.substring(0, 1);
			minuto = horaBCD.substring(1, 3);
		} else {
			return -1;
		}

		try {
			int horaI = Integer.parseInt(hora);
			int minutoI = Integer.parseInt(minuto);
			// Rejects values that parse but are not a real time, e.g. "2460", or "-130", whose
			// hour parses as -1.
			if (horaI > 23 || horaI < 0 || minutoI > 59 || minutoI < 0) {
				return -1;
			} else {
				return (((horaI / 10) << 12) + ((horaI % 10) << 8) + ((minutoI / 10) << 4) + (minutoI % 10));
			}
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@FXML
	public void conectar() {
		// Only INACCESIBLE and POLLING stop polling and only ENABLED starts it; any other state leaves
		// the click without effect.
		int estado = tablerosView[nroIndicador.get() - 1].estadoIndicadorNum.get();
		if (estado == DeviceState.POLLING || estado == DeviceState.INACCESIBLE) {
			service.stopPolling(nroIndicador.get());
		} else if (estado == DeviceState.ENABLED) {
			service.startPolling(nroIndicador.get());
		}
	}

	/**
	 * Sets the clock only on devices in state POLLING, and skips the enableUser check that
	 * the single-device button applies.
	 */
	@FXML
	public void setRelojTodos() {
		for (int i = 1; i <= MainStage.MAX_DISPLAY_QUANTITY; i++) {
			if (service.getDeviceState(i).getStateValue() == DeviceState.POLLING) {
				setRelojSistema(i);
			}
		}
	}

	/**
	 * Single-device variant; unlike setRelojTodos it requires enableUser on the selected device.
	 */
	@FXML
	public void setRelojSistema() {
		if (tablerosView[nroIndicador.get() - 1].enableUser.get())
			setRelojSistema(nroIndicador.get());
	}

	/**
	 * SimpleDateFormat "HH" uses 00–23, so the formatted text always has four digits and matches
	 * the length getBCD expects.
	 */
	private void setRelojSistema(int i) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		String time = sdf.format(cal.getTime());
		int bcdTime = getBCD(time);
		if (bcdTime != -1) {
			// Stages the time in rSetTime, the field the nuevo reloj box edits, then writes the
			// same rCmd value that setNuevoReloj writes. rCmd goes last, after the staged time.
			service.writeField(i, DeviceState.rSetTime, bcdTime);
			service.writeField(i, DeviceState.rCmd, 1);
		} else
			error.showAndWait();
	}

	/**
	 * Writes only the command. It relies on rSetTime already holding the time the user staged
	 * through the nuevo reloj field.
	 */
	@FXML
	public void setNuevoReloj() {
		if (tablerosView[nroIndicador.get() - 1].enableUser.get())
			service.writeField(nroIndicador.get(), DeviceState.rCmd, 1);
	}

	/**
	 * Field rPantalla picks the value set: 0, 1 or 2. Each button is disabled while mostrarEnDisplay
	 * already holds its value.
	 */
	@FXML
	public void setValoresHora() {
		// Value 0 selects the hourly set; the setters for 1 and 2 follow below.
		if (tablerosView[nroIndicador.get() - 1].enableUser.get())
			service.writeField(nroIndicador.get(), DeviceState.rPantalla, 0);
	}

	@FXML
	public void setValoresTurno() {
		if (tablerosView[nroIndicador.get() - 1].enableUser.get())
			service.writeField(nroIndicador.get(), DeviceState.rPantalla, 1);

	}

	@FXML
	public void setValoresTurnoAnterior() {
		if (tablerosView[nroIndicador.get() - 1].enableUser.get())
			service.writeField(nroIndicador.get(), DeviceState.rPantalla, 2);

	}

	/**
	 * Calls the no-argument startPolling, unlike conectar, which passes a single device number.
	 */
	@FXML
	public void enlazarTodos() {
		service.startPolling();
	}

	@FXML
	public void detenerTodos() {
		service.stopPolling();
	}

	/**
	 * Guarded by the local connected copy, which is only as fresh as the last actualizeConnected
	 * call.
	 */
	@FXML
	public void desconectar() {
		if (connected.get()) {
			service.disconnectPort();
		}
	}

	/**
	 * Rebuilds the connect menu from scratch on each call, with one item per serial port that jssc
	 * reports, followed by a fixed "Otro..." entry for typing a name by hand.
	 */
	@FXML
	public void buscarPuertos() {
		String[] portNames = SerialPortList.getPortNames();
		conectarMenu.getItems().clear();
		for (int i = 0; i < portNames.length; i++) {
			String portName = portNames[i];
			MenuItem item = new MenuItem(portName);
			// portName is a fresh local in each iteration, so each item connects to its own port.
			item.setOnAction((event) -> {
				conectarPuerto(portName);
			});
			// Every item is disabled while a port is connected, so a second connection cannot be
			// started from the menu.
			item.disableProperty().bind(connected);
			conectarMenu.getItems().add(item);
		}
		MenuItem item = new MenuItem("Otro...");
		item.setOnAction((event) -> {
			conectarOtro();
		});
		item.disableProperty().bind(connected);
		conectarMenu.getItems().add(item);
	}

	/**
	 * The port is set, opened and polled in that order; polling cannot start before connectPort
	 * has succeeded. Any exception from these steps is shown with its message, and the connected
	 * flag is not changed here.
	 */
	public void conectarPuerto(String puerto) {
		if (!connected.get())
			try {
				service.setPort(puerto);
				service.connectPort();
				service.startPolling();
			} catch (Exception e) {
				Alert errorConexion = new Alert(Alert.AlertType.ERROR);
				errorConexion.setTitle("Error");
				errorConexion.setHeaderText("No se puede conectar");
				errorConexion.setContentText("No se puede conectar con el puerto: " + puerto + "\n" + e.getMessage());
				errorConexion.showAndWait();
			}
	}

	@FXML
	public void conectarOtro() {
		TextInputDialog dialog = new TextInputDialog();
		dialog.setTitle("Otro puerto");
		dialog.setHeaderText("Ingrese el nombre del puerto");
		dialog.setContentText("Nombre del puerto");
		// An empty Optional means the dialog was cancelled, and then no connection is attempted.
		Optional<String> valor = dialog.showAndWait();
		if (valor.isPresent()) {
			conectarPuerto(valor.get());
		}
	}

	@FXML
	public void salir() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Salir");
		alert.setHeaderText("Confirme si desea cerrar la aplicacion");
		Optional<ButtonType> result = alert.showAndWait();
		// Shutdown order: the shared executor is stopped first, then the port is closed, then the
		// enabled flags are saved.
		if (result.get() == ButtonType.OK) {
			DeviceImage.executorSingleton.shutdown();
			if (service != null) {
				service.disconnectPort();
			}
			Properties prop = new Properties();
			// Saves one key per slot, MainStage.ENABLED_DEV followed by the 1-based device number,
			// with value TRUE_ST or FALSE_ST.
			for (int i = 1; i <= MainStage.MAX_DISPLAY_QUANTITY; i++) {
				prop.setProperty(MainStage.ENABLED_DEV + i, service.isEnabled(i) ? MainStage.TRUE_ST : MainStage.FALSE_ST);
			}
			try (OutputStream output = new FileOutputStream(new File(MainStage.CONFIG_FILE))) {
				prop.store(output, null);
			} catch (IOException io) {
				// A failed save is only printed; the application still exits.
				io.printStackTrace();
			}
			Platform.exit();
		}
	}

	@FXML
	public void initialize() {
		for (int i = 0; i < tablerosView.length; i++) {
			tablerosView[i] = new TableroModel();
		}
		nuevoValorDialog = new TextInputDialog("0");
		nuevoValorDialog.setTitle("Nuevo Valor");
		nuevoValorDialog.setHeaderText("Ingrese el nuevo valor");
		nuevoValorDialog.setContentText("Nuevo valor");
		error = new Alert(Alert.AlertType.ERROR);
		error.setTitle("Error");
		error.setContentText("El valor ingresado es erroneo");
		error.setHeaderText("Formato Incorrecto");
		// Invalidation listener; calling get() inside it revalidates nroIndicador, so every later
		// page change fires it again. It also fires when the bind below first sets the number to
		// 1, which wires the widgets for device 1.
		nroIndicador.addListener((val) -> {
			TableroModel deviceModel = tablerosView[nroIndicador.get() - 1];
			estadoIndicadorLBL.textProperty().bind(deviceModel.estadoIndicador);
			// Connect/stop is usable only when the slot is enabled and a port is open.
			conectarBTN.disableProperty().bind(deviceModel.tableroHabilitado.not().or(connected.not()));
			conectarBTN.textProperty().bind(deviceModel.labelBotonConectar);
			nuevoRelojBTN.disableProperty().bind(deviceModel.enableUser.not());
			relojSistemaBTN.disableProperty().bind(deviceModel.enableUser.not());
			// The three display-set buttons disable whichever set mostrarEnDisplay already shows,
			// as well as all of them when the user may not edit.
			valoresHoraBTN.disableProperty()
					.bind(deviceModel.mostrarEnDisplay.isEqualTo(0).or(deviceModel.enableUser.not()));
			valoresTurnoBTN.disableProperty()
					.bind(deviceModel.mostrarEnDisplay.isEqualTo(1).or(deviceModel.enableUser.not()));
			valoresTurnoAnteriorBTN.disableProperty()
					.bind(deviceModel.mostrarEnDisplay.isEqualTo(2).or(deviceModel.enableUser.not()));
			relojTableroTF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.relojIndicador), deviceModel.relojIndicador));
			nuevoRelojTableroTF.textProperty()
					.bind(Bindings.createStringBinding(() -> fromBCD(deviceModel.nuevoReloj), deviceModel.nuevoReloj));
			produccionHsTF.textProperty()
					.bind(Bindings.concat(deviceModel.produccionHs.asString(), new SimpleStringProperty(" [u]")));
			// Productivity is held in tenths of a percent, e.g. 875 shows as "87.5 %".
			productividadHsTF.textProperty().bind(Bindings
					.concat(deviceModel.productividadHs.divide(10.0).asString(), new SimpleStringProperty(" %")));
			objetivoHorarioTF.textProperty()
					.bind(Bindings.concat(deviceModel.objetivoHorario.asString(), new SimpleStringProperty(" [u]")));
			produccionHoraAnteriorTF.textProperty().bind(
					Bindings.concat(deviceModel.produccionHoraAnterior.asString(), new SimpleStringProperty(" [u]")));
			objetivosAcumuladosTF.textProperty()
					.bind(Bindings.concat(deviceModel.objetivosAcumulados.asString(), new SimpleStringProperty(" [u]")));
			produccionTurnoTF.textProperty()
					.bind(Bindings.concat(deviceModel.produccionTurno.asString(), new SimpleStringProperty(" [u]")));
			productividadAcumuladaTF.textProperty().bind(Bindings
					.concat(deviceModel.productividadAcumulado.divide(10.0).asString(), new SimpleStringProperty(" %")));
			// Garment times are held in tenths of a second, e.g. 123 shows as "12.3 [seg]".
			tiempoPrendaActualTF.textProperty().bind(Bindings
					.concat(deviceModel.tiempoPrendaActual.divide(10.0).asString(), new SimpleStringProperty(" [seg]")));
			tiempoPrendaAnteriorTF.textProperty().bind(Bindings.concat(
					deviceModel.tiempoPrendaAnterior.divide(10.0).asString(), new SimpleStringProperty(" [seg]")));
			turnoActualTF.textProperty().bind(deviceModel.turnoActual.asString());
			inicioTurno1TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.inicioTurnoUno), deviceModel.inicioTurnoUno));
			inicioRecreo1TF.textProperty().bind(Bindings.createStringBinding(() -> fromBCD(deviceModel.inicioRecreoUno),
					deviceModel.inicioRecreoUno));
			finRecreo1TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.finRecreoUno), deviceModel.finRecreoUno));
			finTurno1TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.finTurnoUno), deviceModel.finTurnoUno));
			inicioTurno2TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.inicioTurnoDos), deviceModel.inicioTurnoDos));
			inicioRecreo2TF.textProperty().bind(Bindings.createStringBinding(() -> fromBCD(deviceModel.inicioRecreoDos),
					deviceModel.inicioRecreoDos));
			finRecreo2TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.finRecreoDos), deviceModel.finRecreoDos));
			finTurno2TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.finTurnoDos), deviceModel.finTurnoDos));
			inicioTurno3TF.textProperty().bind(Bindings.createStringBinding(() -> fromBCD(deviceModel.inicioTurnoTres),
					deviceModel.inicioTurnoTres));
			inicioRecreo3TF.textProperty().bind(Bindings.createStringBinding(() -> fromBCD(deviceModel.inicioRecreoTres),
					deviceModel.inicioRecreoTres));
			finRecreo3TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.finRecreoTres), deviceModel.finRecreoTres));
			finTurno3TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.finTurnoTres), deviceModel.finTurnoTres));
			inicioTurno4TF.textProperty().bind(Bindings
					.createStringBinding(() -> fromBCD(deviceModel.inicioTurnoCuatro), deviceModel.inicioTurnoCuatro));
			inicioRecreo4TF.textProperty().bind(Bindings
					.createStringBinding(() -> fromBCD(deviceModel.inicioRecreoCuatro), deviceModel.inicioRecreoCuatro));
			finRecreo4TF.textProperty().bind(Bindings.createStringBinding(() -> fromBCD(deviceModel.finRecreoCuatro),
					deviceModel.finRecreoCuatro));
			finTurno4TF.textProperty().bind(
					Bindings.createStringBinding(() -> fromBCD(deviceModel.finTurnoCuatro), deviceModel.finTurnoCuatro));
			habilitadoCKB.selectedProperty().bind(deviceModel.tableroHabilitado);
		});
		// Menu rules: connect is available only while disconnected, start-all only when connected
		// and not polling, and stop-all only when connected and polling.
		conectarMenu.disableProperty().bind(connected);
		desconectarMenuItem.disableProperty().bind(connected.not());
		relojTodosMenuItem.disableProperty().bind(connected.not());
		enlazarTodosMenuItem.disableProperty().bind(connected.not().or(polling));
		detenerTodosMenuItem.disableProperty().bind(connected.not().or(polling.not()));
		// One page per device slot; page index 0 maps to device 1 through the binding below.
		devicePagination.pageCountProperty().set(MainStage.MAX_DISPLAY_QUANTITY);
		devicePagination.currentPageIndexProperty().set(0);
		nroIndicador.bind(devicePagination.currentPageIndexProperty().add(1));
		nroIndicadorLBL.textProperty().bind(nroIndicador.asString());
		// Event filters run before the controls handle the press, which lets habilitar consume it
		// first. Clicks on the bound read-only fields open the edit dialogs instead.
		habilitadoCKB.addEventFilter(MouseEvent.MOUSE_PRESSED, this::habilitar);
		// objetivoHorario is the only field edited as a plain number; every other field below is
		// written as a BCD time.
		objetivoHorarioTF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampo(DeviceState.rObjHs));
		nuevoRelojTableroTF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rSetTime));
		inicioTurno1TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniT1));
		inicioTurno2TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniT2));
		inicioTurno3TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniT3));
		inicioTurno4TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniT4));
		finTurno1TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinT1));
		finTurno2TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinT2));
		finTurno3TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinT3));
		finTurno4TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinT4));
		inicioRecreo1TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniRecT1));
		inicioRecreo2TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniRecT2));
		inicioRecreo3TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniRecT3));
		inicioRecreo4TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rIniRecT4));
		finRecreo1TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinRecT1));
		finRecreo2TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinRecT2));
		finRecreo3TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinRecT3));
		finRecreo4TF.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> setNuevoValorCampoBCD(DeviceState.rFinRecT4));
	}
}
