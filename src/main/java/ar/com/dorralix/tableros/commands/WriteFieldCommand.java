/*
 * Device command with startTime DATA_ACCESS_DEVICE (4), the highest code; running it hands its uid
 * to the consumer.
 */
package ar.com.dorralix.tableros.commands;

import java.util.function.Consumer;

public class WriteFieldCommand extends DeviceCommand {

	public WriteFieldCommand(Consumer<Integer> action, int uid) {
		super(Command.DATA_ACCESS_DEVICE,()-> action.accept(uid),uid);
	}

	public static Command create(Consumer<Integer> action, int uid) {
		return new WriteFieldCommand(action,uid);
	}
}
