/*
 * Builds a device command due delay milliseconds after construction; its action hands its own uid
 * to the consumer.
 */
package ar.com.dorralix.tableros.commands;

import java.util.function.Consumer;

public class PollCommand extends DeviceCommand{

	public PollCommand(long delay, Consumer<Integer> action, int uid) {
		super(System.currentTimeMillis()+delay,()-> action.accept(uid),uid);
	}
	
	public static Command create(long delay, Consumer<Integer> action, int uid) {
		return new PollCommand(delay,action, uid);
	}
}
