/*
 * Base for commands tied to one device uid; applyOnlyToDevice matches that uid alone.
 */
package ar.com.dorralix.tableros.commands;

public abstract class DeviceCommand extends Command {
	private int uid;

	public DeviceCommand(long startTime, Runnable action, int uid) {
		super(startTime, action);
		this.uid = uid;
	}

	@Override
	public boolean applyOnlyToDevice(int uid) {
		return this.uid == uid;
	}
}
