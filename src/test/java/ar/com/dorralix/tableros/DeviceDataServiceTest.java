/*
 * Exercises DeviceDataService end to end against simulated panels on a pseudo-terminal pair: units
 * 1 and 2 answer with offsets 3 and 7 preset, and unit 7 gets no reply. The line starts once for
 * the whole class, while each test gets a fresh service that polls every 200 ms and is
 * disconnected afterwards. Tests drive the service through addDevice, setEnable, connectPort and
 * startPolling, then use esperar to wait for states or field values, because reads and writes
 * happen on the service's polling thread.
 */
package ar.com.dorralix.tableros;

import static ar.com.dorralix.tableros.LineaSimulada.esperar;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * El servicio contra los tableros simulados 1 y 2; la unidad 7 no responde.
 */
class DeviceDataServiceTest {
    private static LineaSimulada linea;
    private DeviceDataService service;

    @BeforeAll
    static void iniciarLinea() throws Exception {
        // "1,2" selects the answering units, and each offset=value pair is loaded into every unit,
        // so both panels report the same values.
        linea = new LineaSimulada("1,2", "3=0x0930", "7=875");
    }

    @AfterAll
    static void cerrarLinea() {
        linea.close();
    }

    @BeforeEach
    void crearServicio() {
        service = new DeviceDataService();
        // At 200 ms per cycle, esperar's 10 s limit covers many polling cycles.
        service.setPollingTime(200);
        service.setPort(linea.puerto);
    }

    @AfterEach
    void desconectar() {
        service.disconnectPort();
    }

    private int estado(int uid) {
        return service.getDeviceState(uid).getStateValue();
    }

    /**
     * Adds and enables the device before connecting and starting polling, the order every polling
     * test follows.
     */
    private void conectarConDispositivo(int uid) throws Exception {
        service.addDevice(uid);
        service.setEnable(uid, true);
        service.connectPort();
        service.startPolling();
    }

    @Test
    void leeLosRegistrosDeUnDispositivoHabilitado() throws Exception {
        service.addDevice(1);
        AtomicInteger avisos = new AtomicInteger();
        // Counts changes of field 7. The single expected change goes from the initial 0 to the
        // preset 875, which then stays constant.
        service.getDeviceState(1).addOnFieldChangeListener(7, avisos::incrementAndGet);
        service.setEnable(1, true);
        service.connectPort();
        service.startPolling();
        assertTrue(esperar(() -> estado(1) == DeviceState.POLLING));
        assertTrue(service.isConnected() && service.isPolling());
        assertEquals(0x0930, service.getDeviceState(1).getFieldValue(DeviceState.rTime));
        assertEquals(875, service.getDeviceState(1).getFieldValue(DeviceState.rProdHora));
        assertTrue(esperar(() -> avisos.get() == 1));
    }

    @Test
    void escribeUnCampoYLoReleeDelDispositivo() throws Exception {
        conectarConDispositivo(1);
        service.writeField(1, DeviceState.rObjHs, 42);
        assertTrue(esperar(() -> service.getDeviceState(1).getFieldValue(DeviceState.rObjHs) == 42));
    }

    @Test
    void unDispositivoQueNoRespondeQuedaInaccesibleYSusEscriturasFallan() throws Exception {
        conectarConDispositivo(7);
        service.addDevice(1);
        service.setEnable(1, true);
        AtomicInteger errores = new AtomicInteger();
        service.getDeviceState(7).addWriteErrorListener(errores::incrementAndGet);
        service.getDeviceState(1).addWriteErrorListener(errores::incrementAndGet);
        // Unit 7 never answers, so the test waits until its reads have marked it INACCESIBLE
        // before sending it a write that will also time out.
        assertTrue(esperar(() -> estado(7) == DeviceState.INACCESIBLE));
        service.writeField(7, DeviceState.rObjHs, 1);
        // Fuera de la imagen: el tablero responde con una excepcion Modbus.
        service.writeField(1, DeviceImage.IMAGE_SIZE, 1);
        // Exactly one write error per device is expected: a timeout for unit 7 and a Modbus
        // exception reply for unit 1.
        assertTrue(esperar(() -> errores.get() == 2));
    }

    @Test
    void detieneYReanudaElPollingDeUnDispositivo() throws Exception {
        conectarConDispositivo(1);
        assertTrue(esperar(() -> estado(1) == DeviceState.POLLING));
        service.stopPolling(1);
        assertTrue(esperar(() -> estado(1) == DeviceState.ENABLED));
        // La detencion avisa el estado antes de quitar de la cola los comandos del dispositivo.
        Thread.sleep(200);
        service.startPolling(1);
        assertTrue(esperar(() -> estado(1) == DeviceState.POLLING));
    }

    @Test
    void unDispositivoDeshabilitadoNoSeLee() throws Exception {
        service.addDevice(2);
        conectarConDispositivo(1);
        assertTrue(esperar(() -> estado(1) == DeviceState.POLLING));
        // Half a second is more than two polling cycles, long enough for device 2 to have been
        // read if it were being polled.
        Thread.sleep(500);
        assertEquals(DeviceState.DISABLED, estado(2));
        assertEquals(0, service.getDeviceState(2).getFieldValue(DeviceState.rTime));
    }

    @Test
    void quitaUnDispositivo() throws Exception {
        conectarConDispositivo(1);
        // The state is kept from before removal because getDeviceState returns null afterwards, as
        // the last assertion checks.
        DeviceState state = service.getDeviceState(1);
        service.removeDevice(1);
        assertTrue(esperar(() -> state.getStateValue() == DeviceState.DELETED));
        assertFalse(service.isDevice(1));
        assertNull(service.getDeviceState(1));
    }

    @Test
    void habilitaYDeshabilitaTodos() {
        service.addDevice(1);
        service.addDevice(2);
        service.enableAll();
        // No port is connected here, so enabling only changes the service's device settings.
        assertTrue(service.isEnabled(1) && service.isEnabled(2));
        service.disableAll();
        assertFalse(service.isEnabled(1) || service.isEnabled(2));
    }

    @Test
    void vuelveALeerTrasDesconectarYReconectar() throws Exception {
        conectarConDispositivo(1);
        assertTrue(esperar(() -> estado(1) == DeviceState.POLLING));
        AtomicInteger avisos = new AtomicInteger();
        // Registered after polling is running, so the one expected notification comes from
        // disconnectPort.
        service.setPollingState(avisos::incrementAndGet);
        service.disconnectPort();
        assertTrue(esperar(() -> !service.isPolling() && avisos.get() == 1));
        // Una imagen nueva solo tiene valores si el dispositivo se vuelve a leer.
        service.removeDevice(1);
        conectarConDispositivo(1);
        assertTrue(esperar(() -> service.getDeviceState(1).getFieldValue(DeviceState.rTime) == 0x0930));
    }

    @Test
    void reconectarEnSeguidaDejaUnSoloHiloDeLectura() throws Exception {
        // Snapshot of the existing threads, so that only polling threads started by this test are
        // counted.
        Set<Thread> antes = new HashSet<>(Thread.getAllStackTraces().keySet());
        conectarConDispositivo(1);
        // El hilo anterior recien mira la conexion cuando ya hay otra.
        synchronized (service) {
            service.disconnectPort();
            service.connectPort();
        }
        service.startPolling();
        assertTrue(esperar(() -> estado(1) == DeviceState.POLLING));
        // Exactly one new polling-loop-thread must remain, so the loop started before the
        // reconnect has to end.
        assertTrue(esperar(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !antes.contains(t) && t.getName().equals("polling-loop-thread")).count() == 1));
    }

    @Test
    void unPuertoInexistenteNoConecta() {
        // A path that does not exist in the temp directory: connectPort throws and must leave no
        // port connected.
        service.setPort(linea.puerto + "-inexistente");
        assertThrows(Exception.class, service::connectPort);
        assertFalse(service.isConnected());
        assertNull(service.getPortConnected());
    }
}
