/*
 * Device-independent command with startTime STOP_POLLING (0), which sorts ahead of every other
 * code.
 */
package ar.com.dorralix.tableros.commands;

public class StopCommand extends Command {
	
	public StopCommand(Runnable action) {
		super(Command.STOP_POLLING, action);

	}
	
	public static Command create(Runnable action) {
		return new StopCommand(action);
	}

	@Override
	public boolean applyOnlyToDevice(int uid) {
		return false;
	}
	
}
