/*
 * Wraps a Runnable as a Delayed item keyed by startTime, which getDelay reads as epoch
 * milliseconds and compareTo uses as the sort key.
 */
package ar.com.dorralix.tableros.commands;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public abstract class Command implements Delayed{
	private long startTime;
	private Runnable action;
	
	public Command(long startTime, Runnable action) {
		this.startTime = startTime;
		this.action = action;
	}
	
	public void execute() {
		action.run();
	}

	@Override
	public int compareTo(Delayed o) {
		if (o instanceof Command) {
			if (this.startTime < ((Command)o).startTime) return -1;
			if (this.startTime > ((Command)o).startTime) return 1;
		}
		return 0;
	}

	@Override
	public long getDelay(TimeUnit unit) {
		// For a code such as 3, diff is roughly minus the current epoch millis, so the item always
		// reports itself as overdue.
		long diff=startTime-System.currentTimeMillis();
		return unit.convert(diff, TimeUnit.MILLISECONDS);
	}

	public abstract boolean applyOnlyToDevice(int uid);
	
	public static int STOP_POLLING = 0;
	public static int START_POLLING = 1;
	public static int STOP_POLLING_DEVICE = 2;
	public static int START_POLLING_DEVICE = 3;
	public static int DATA_ACCESS_DEVICE = 4;
}
