/*
 * Keeps a device's last known state and register values, and runs registered Runnables when they
 * change. Updates come in through fieldChangeEvent, stateChangeEvent and writeErrorEvent. Each one
 * first stores the value on the caller's thread. It then submits the listener calls to the given
 * executor, so the caller does not wait on listeners. DeviceImage passes one shared single-thread
 * executor, so events from every device run one at a time, in the order they were submitted.
 */
package ar.com.dorralix.tableros;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DeviceStateImp implements  DeviceState{

    private List<Runnable> stateListeners = Collections.synchronizedList(new LinkedList<Runnable>());
    private List<Runnable> readErrorListeners = Collections.synchronizedList(new LinkedList<Runnable>());
    private List<Runnable> writeErrorListeners = Collections.synchronizedList(new LinkedList<Runnable>());
    /**
     * Holds one list per register offset, from 0 to IMAGE_SIZE-1, and each slot stays null until
     * an add or remove first touches it. An offset outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private List<Runnable>[] fieldChangeListeners = new List[DeviceImage.IMAGE_SIZE];

    /**
     * Every value starts at 0, so getFieldValue cannot tell a register read as 0 from one that was
     * never read.
     */
    private int[] currentFieldValues = new int[DeviceImage.IMAGE_SIZE];
    private int currentState = DeviceState.DISABLED;
    private ExecutorService eventLauncher;

    DeviceStateImp(ExecutorService launcher) {
        this.eventLauncher = launcher;
    }

    @Override
    public void addOnStateChangeListener(Runnable onStateChange) {
        stateListeners.add(onStateChange);
    }

    @Override
    public void removeOnStateChangeListener(Runnable onStateChange)  {
        stateListeners.remove(onStateChange);
    }

    @Override
    public void addOnFieldChangeListener(int offset, Runnable onFieldChange) {
        List<Runnable> fieldListenersList;
        // Locking the array makes the null check and the creation one step, so two threads adding
        // at the same offset share a single list.
        synchronized (fieldChangeListeners) {
            fieldListenersList = fieldChangeListeners[offset];
            if (fieldListenersList == null) {
                fieldListenersList = Collections.synchronizedList(new LinkedList<Runnable>());
                fieldChangeListeners[offset] = fieldListenersList;
            }
        }
        fieldListenersList.add(onFieldChange);
    }


    @Override
    public void removeOnFieldChangeListener(int offset, Runnable onFieldChange) {
        List<Runnable> fieldListenersList;
        synchronized (fieldChangeListeners) {
            fieldListenersList = fieldChangeListeners[offset];
            // With no list yet there is nothing to remove, so an empty list is stored and the
            // method returns.
            if (fieldListenersList == null) {
                fieldListenersList = Collections.synchronizedList(new LinkedList<Runnable>());
                fieldChangeListeners[offset] = fieldListenersList;
                return;
            }
        }
        fieldListenersList.remove(onFieldChange);
    }

    @Override
    public void addReadErrorListener(Runnable onReadError) {
        readErrorListeners.add(onReadError);
    }

    @Override
    public void removeReadErrorListener(Runnable onReadError)  {
        readErrorListeners.remove(onReadError);
    }

    @Override
    public void addWriteErrorListener(Runnable onWriteError) {
        writeErrorListeners.add(onWriteError);
    }

    @Override
    public void removeWriteErrorListener(Runnable onWriteError)  {
        writeErrorListeners.remove(onWriteError);
    }

    @Override
    public int getFieldValue(int offset) {
        return currentFieldValues[offset];
    }

    @Override
    public int getStateValue() {
        return currentState;
    }

    public void writeErrorEvent() {
        // Once the executor is shut down, the event is dropped and no listener runs.
        if( !eventLauncher.isShutdown()) {
            //Delegar para un thread independiente los eventos.
            eventLauncher.submit(()->{
                // forEach on a synchronized list holds its lock for the whole pass, so adds and
                // removes from other threads wait until every listener has run.
                writeErrorListeners.forEach(r->r.run());
            });
        }
    }

    public void fieldChangeEvent(int offset,int value) {
        // The value is stored before submitting, so getFieldValue already returns it when
        // listeners run.
        currentFieldValues[offset] = value;
        if( !eventLauncher.isShutdown()) {
            //Delegar para un thread independiente los eventos.
            eventLauncher.submit(()->{
                // The list is looked up when the task runs, so a listener added after the change
                // but before then is still called.
                List<Runnable> fieldListenersList = fieldChangeListeners[offset];
                if (fieldListenersList != null)
                    fieldListenersList.forEach(r->r.run());
            });
        }
    }

    public void stateChangeEvent(int newState) {
        // Listeners get no argument and must read the state back, which may already be a later
        // one.
        currentState = newState;
        if( !eventLauncher.isShutdown()) {
            //Delegar para un thread independiente los eventos.
            eventLauncher.submit(()->{
                stateListeners.forEach(r->r.run());
            });
        }

    }



}
