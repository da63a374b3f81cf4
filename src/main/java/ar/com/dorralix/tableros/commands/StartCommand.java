/*
 * Device-independent command that uses START_POLLING (1) as its startTime, so it sorts right after
 * STOP_POLLING.
 */
package ar.com.dorralix.tableros.commands;

public class StartCommand extends Command {

	public StartCommand(Runnable action) {
		super(Command.START_POLLING,action);
	}
	public static Command create(Runnable action) {
		return new StartCommand(action);
	}

	@Override
	public boolean applyOnlyToDevice(int uid) {
		return false;
	}

}
