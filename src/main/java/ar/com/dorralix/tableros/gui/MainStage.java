/*
 * JavaFX entry point that loads the main FXML view and builds a DeviceDataService holding devices
 * 1 to MAX_DISPLAY_QUANTITY. It enables the devices marked in config.properties and hands the
 * service to the view's controller. The service's connection and polling callbacks are wrapped in
 * Platform.runLater, so the controller updates run on the FX thread. A window close request goes
 * through the controller rather than closing the stage directly.
 */
package ar.com.dorralix.tableros.gui;

import ar.com.dorralix.tableros.DeviceDataService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class MainStage extends Application {

	public ViewController controller;
	private  DeviceDataService service;
	
	public static final String ENABLED_DEV="device";
	public static final String TRUE_ST="y";
	public static final String FALSE_ST="n";
	
	public static int MAX_DISPLAY_QUANTITY = 30;
	
	public static String MAIN_SCENE_FXML = "ar/com/dorralix/tableros/gui/fxml/Main.fxml";
	public static String APP_ICON_FILE = "ar/com/dorralix/tableros/gui/app-ico.jpg";
	public static String CONFIG_FILE = "config.properties";

	public void start(Stage primaryStage) {
		try {
			primaryStage.getIcons().add(new Image(getClass().getClassLoader().getResourceAsStream(APP_ICON_FILE)));
			FXMLLoader loader = new FXMLLoader (getClass().getClassLoader().getResource(MAIN_SCENE_FXML));
			Parent root = loader.load();
			Properties prop = new Properties();
			controller = loader.getController();
			service = new DeviceDataService();
			// The file is read from the working directory; if it is missing or unreadable, the
			// error is printed, prop stays empty and the loop enables no device.
			try (InputStream input = new FileInputStream(new File(CONFIG_FILE))) 
			{			
					prop.load(input);
			} catch (IOException io) {
				io.printStackTrace();
			}
			for(int i = 1; i <= MAX_DISPLAY_QUANTITY;i++)
			{
				service.addDevice(i);
				String devProp = prop.getProperty(ENABLED_DEV+i);
				// Only the exact value "y" enables a device: device7=y enables device 7, while
				// "n", other text or a missing key leaves it as addDevice created it.
				if(devProp != null && devProp.equals(TRUE_ST))
				{
					service.setEnable(i, true);
				}
			}
			controller.setDeviceDataService(service);
			service.setConectaState(()-> Platform.runLater(()-> controller.actualizeConnected()));
			service.setPollingState(()-> Platform.runLater(()-> controller.actualizePolling()));
			primaryStage.setTitle("Control de Tableros");
			// The event is consumed, so the window stays on Cancel; salir ends the program on OK.
			primaryStage.setOnCloseRequest(event -> close(event));
			primaryStage.setScene(new Scene(root));
			// Runs after setDeviceDataService, so the controller already holds the service when it
			// looks for ports.
			controller.buscarPuertos();
			primaryStage.show();
		} catch(IOException e) {
				e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void close(WindowEvent event) {
		event.consume();
		controller.salir();

	}
	
	public static void main(String[] args) {
		launch(args);

	}

}
