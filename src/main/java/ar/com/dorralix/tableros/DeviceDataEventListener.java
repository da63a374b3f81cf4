/*
 * Marker listener type that declares no methods beyond the EventListener tag.
 */
package ar.com.dorralix.tableros;

import java.util.EventListener;

public class DeviceDataEventListener implements EventListener {


}
