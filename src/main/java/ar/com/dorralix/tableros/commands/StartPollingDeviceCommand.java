/*
 * Device command that uses the START_POLLING_DEVICE code 3 as its startTime; running it calls the
 * consumer with the stored uid.
 */
package ar.com.dorralix.tableros.commands;

import java.util.function.Consumer;

public class StartPollingDeviceCommand extends DeviceCommand {

	public StartPollingDeviceCommand(Consumer<Integer> action, int uid) {
		super(Command.START_POLLING_DEVICE,()-> action.accept(uid),uid);
	}

	public static Command create(Consumer<Integer> action, int uid) {
		return new StartPollingDeviceCommand(action,uid);
	}
	
}
