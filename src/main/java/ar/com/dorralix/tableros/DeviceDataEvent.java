/*
 * Event object that carries only its source and no data of its own.
 */
package ar.com.dorralix.tableros;

import java.util.EventObject;

public class DeviceDataEvent extends EventObject {

    public DeviceDataEvent(Object source) {
	super(source);
    }



}
