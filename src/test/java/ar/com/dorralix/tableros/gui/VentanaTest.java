/*
 * Opens the real JavaFX window through MainStage, with a temporary config enabling devices 1 and
 * 2, and connects its controller to the simulated line. The tests check that widgets show panel
 * values and that buttons and menu items write registers through the service. One window, service
 * and line are shared by all tests in no fixed order, so each test waits for the state it needs
 * rather than assuming a fresh start. Scene access goes through enFx to run on the FX application
 * thread, while all waiting happens on the test thread.
 */
package ar.com.dorralix.tableros.gui;

import static ar.com.dorralix.tableros.LineaSimulada.esperar;
import static org.junit.jupiter.api.Assertions.*;

import ar.com.dorralix.tableros.DeviceDataService;
import ar.com.dorralix.tableros.DeviceState;
import ar.com.dorralix.tableros.LineaSimulada;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import jssc.SerialPortList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La ventana tal como la arma MainStage (FXML, controlador y servicio), conectada a los tableros
 * simulados; los tableros 1 y 2 estan habilitados en config.properties.
 */
class VentanaTest {
    private static LineaSimulada linea;
    private static MainStage app;
    private static DeviceDataService service;
    private static Parent root;

    @BeforeAll
    static void abrirVentana() throws Exception {
        linea = new LineaSimulada("1,2", "3=0x0930", "7=875");
        File config = File.createTempFile("config", ".properties");
        Files.writeString(config.toPath(), "device1=y\ndevice2=y\n");
        // Set before the app is created and started, so the window uses this file.
        MainStage.CONFIG_FILE = config.getPath();
        // Starts the FX toolkit without an Application launch. It must come before any runLater
        // call.
        Platform.startup(() -> {});
        app = new MainStage();
        root = enFx(() -> {
            Stage stage = new Stage();
            app.start(stage);
            return stage.getScene().getRoot();
        });
        // The service is read through reflection on MainStage's "service" field.
        Field campo = MainStage.class.getDeclaredField("service");
        campo.setAccessible(true);
        service = (DeviceDataService) campo.get(app);
        enFx(() -> {
            // Connects through the controller, the same path the window's own actions use.
            app.controller.conectarPuerto(linea.puerto);
            return null;
        });
    }

    @AfterAll
    static void cerrar() {
        service.disconnectPort();
        linea.close();
    }

    /**
     * Runs the action on the FX thread and blocks the test thread until it finishes. get rethrows
     * failures wrapped in ExecutionException, and calling this from the FX thread itself would
     * never return.
     */
    static <T> T enFx(Callable<T> accion) throws Exception {
        CompletableFuture<T> resultado = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                resultado.complete(accion.call());
            } catch (Exception e) {
                resultado.completeExceptionally(e);
            }
        });
        return resultado.get();
    }

    static String texto(String id) throws Exception {
        return enFx(() -> {
            Node nodo = root.lookup("#" + id);
            // Any node that is not a Label is cast to TextField.
            return nodo instanceof Label ? ((Label) nodo).getText() : ((TextField) nodo).getText();
        });
    }

    /**
     * A failed lookup or read counts as "not shown yet", so it is retried until esperar's limit.
     */
    static boolean muestra(String id, String valor) throws InterruptedException {
        return esperar(() -> {
            try {
                return valor.equals(texto(id));
            } catch (Exception e) {
                return false;
            }
        });
    }

    static void presionar(String id) throws Exception {
        enFx(() -> {
            Node nodo = root.lookup("#" + id);
            // Buttons are fired directly. Any other node gets a synthetic single mouse press at
            // 0,0 with the primary button held.
            if (nodo instanceof Button) {
                ((Button) nodo).fire();
            } else {
                nodo.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, false, null));
            }
            return null;
        });
    }

    static MenuItem item(String id) throws Exception {
        // Searches the top-level menus and their direct items only. findFirst().get() throws if no
        // id matches.
        return enFx(() -> ((MenuBar) root.lookup(".menu-bar")).getMenus().stream()
                .flatMap(menu -> Stream.concat(Stream.of(menu), menu.getItems().stream()))
                .filter(item -> id.equals(item.getId()))
                .findFirst().get());
    }

    static void elegir(MenuItem item) throws Exception {
        // MenuItem.fire does nothing while the item is disabled, so the test first waits for it to
        // be enabled.
        assertTrue(esperar(() -> !item.isDisable()));
        enFx(() -> {
            item.fire();
            return null;
        });
    }

    private int campo(int offset) {
        return service.getDeviceState(1).getFieldValue(offset);
    }

    @Test
    void listaLosPuertosYOtro() throws Exception {
        Menu conectar = (Menu) item("conectarMenu");
        var textos = enFx(() -> conectar.getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
        // One entry per port jSSC lists, plus the trailing "Otro..." entry.
        assertEquals(SerialPortList.getPortNames().length + 1, textos.size());
        assertEquals("Otro...", textos.get(textos.size() - 1));
    }

    @Test
    void muestraLosValoresDelTableroConectado() throws Exception {
        assertTrue(muestra("estadoIndicadorLBL", "Conectado"));
        assertTrue(muestra("relojTableroTF", "09:30"));
        // The preset 875 is expected to appear as "87.5 %".
        assertTrue(muestra("productividadHsTF", "87.5 %"));
        assertEquals("0 [u]", texto("produccionHsTF"));
    }

    @Test
    void poneElRelojDelSistema() throws Exception {
        assertTrue(muestra("estadoIndicadorLBL", "Conectado"));
        // The time is taken before and after the press, so a minute rollover during the click
        // still matches one of them.
        SimpleDateFormat hora = new SimpleDateFormat("HHmm");
        String antes = hora.format(new Date());
        presionar("relojSistemaBTN");
        String despues = hora.format(new Date());
        assertTrue(esperar(() -> campo(DeviceState.rCmd) == 1));
        // The register holds the time as hex digits that read like the decimal HHmm. For example,
        // 09:30 is 0x930, whose hex string "930" parses to 930, the same as parsing "0930".
        String escrita = Integer.toHexString(campo(DeviceState.rSetTime));
        assertTrue(Integer.parseInt(antes) == Integer.parseInt(escrita)
                || Integer.parseInt(despues) == Integer.parseInt(escrita), escrita);
    }

    @Test
    void poneEnHoraATodos() throws Exception {
        // Waits until device 2 is polled, so the write to all devices reaches it.
        assertTrue(esperar(() -> service.getDeviceState(2).getStateValue() == DeviceState.POLLING));
        elegir(item("relojTodosMenuItem"));
        assertTrue(esperar(() -> service.getDeviceState(2).getFieldValue(DeviceState.rCmd) == 1));
    }

    @Test
    void aplicaElNuevoReloj() throws Exception {
        assertTrue(muestra("estadoIndicadorLBL", "Conectado"));
        // rCmd is cleared first so that the later 1 proves the button wrote it, since an earlier
        // test may have left it at 1.
        service.writeField(1, DeviceState.rCmd, 0);
        assertTrue(esperar(() -> campo(DeviceState.rCmd) == 0));
        presionar("nuevoRelojBTN");
        assertTrue(esperar(() -> campo(DeviceState.rCmd) == 1));
    }

    @Test
    void eligeLoQueMuestraElDisplay() throws Exception {
        assertTrue(muestra("estadoIndicadorLBL", "Conectado"));
        presionar("valoresTurnoAnteriorBTN");
        assertTrue(esperar(() -> campo(DeviceState.rPantalla) == 2));
    }

    @Test
    void habilitaYDeshabilitaElTablero() throws Exception {
        presionar("habilitadoCKB");
        assertTrue(muestra("estadoIndicadorLBL", "Dashabilitado"));
        assertFalse(service.isEnabled(1));
        // Toggled back so the other tests find device 1 enabled.
        presionar("habilitadoCKB");
        assertTrue(esperar(() -> service.isEnabled(1)));
    }

    @Test
    void detieneYEnlazaTodos() throws Exception {
        elegir(item("detenerTodosMenuItem"));
        assertTrue(muestra("estadoIndicadorLBL", "Detenido"));
        assertFalse(service.isPolling());
        // Polling is resumed so tests that run afterwards still see "Conectado".
        elegir(item("enlazarTodosMenuItem"));
        assertTrue(muestra("estadoIndicadorLBL", "Conectado"));
        assertTrue(service.isPolling());
    }
}
