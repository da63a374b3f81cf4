/*
 * Device command with startTime STOP_POLLING_DEVICE (2); executing it passes the stored uid to the
 * given consumer.
 */
package ar.com.dorralix.tableros.commands;

import java.util.function.Consumer;

public class StopDevicePollingCommand extends DeviceCommand {

	public StopDevicePollingCommand(Consumer<Integer> action, int uid) {
		super(Command.STOP_POLLING_DEVICE, ()-> action.accept(uid), uid);
	}

	public static Command create(Consumer<Integer> action, int uid) {
		return new StopDevicePollingCommand(action,uid);
	}
}
