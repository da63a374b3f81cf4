package ar.com.dorralix.tableros;

import ar.com.dorralix.tableros.commands.Command;
import ar.com.dorralix.tableros.commands.PollCommand;
import ar.com.dorralix.tableros.commands.StartCommand;
import ar.com.dorralix.tableros.commands.StartPollingDeviceCommand;
import ar.com.dorralix.tableros.commands.StopCommand;
import ar.com.dorralix.tableros.commands.StopDevicePollingCommand;
import ar.com.dorralix.tableros.commands.WriteFieldCommand;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.function.Consumer;
import java.util.function.Function;

import net.wimpi.modbus.util.SerialParameters;

/**
 * Servicio de comunicacion con dispositivos Modbus.
 * Se encarga de mantener la imagenes locales de los dispositivos actualizandolas
 * segun corresponda el estado de la comunicacion.
 */
public class DeviceDataService {
    /**
     * Delay in milliseconds between reads of a reachable device. An inaccessible device waits five
     * times this.
     */
    private static final long DEFAULT_POLLING_TIME = 5000;
    private ModbusSerialConnection master = null;
    private ConcurrentMap<Integer, DeviceImage> devices = null;
    private DelayQueue<Command> taskList = null;
    private SerialParameters params = null;
    private boolean connected;
    private Runnable conectaState=()->{};
    private boolean polling;
    private Runnable pollingState=()->{};
    private Thread currentThread = null;
    private long pollingTime = DEFAULT_POLLING_TIME;


    /**
     * Fixed serial settings: RTU encoding, 19200 baud, one stop bit, parity 0 and a 500 ms receive
     * timeout. Only the port name is set later.
     */
    public DeviceDataService() {
        params = new SerialParameters();
        params.setEncoding("rtu");
        params.setBaudRate(19200);
        params.setStopbits(1);
        params.setParity(0);
        params.setReceiveTimeout(500);

        connected = false;
        polling = false;
        taskList = new DelayQueue<>();
        devices = new ConcurrentHashMap<>();
    }

    public void setPort(String comPort) {
        params.setPortName(comPort);
    }

    public long getPollingTime() {
        return pollingTime;
    }

    public void setPollingTime(long pollingTime) {
        this.pollingTime = pollingTime;
    }

    /**
     * Opens the link and starts the single thread that runs every queued command. Calling it while
     * already connected does nothing, and if connect throws, the state stays disconnected.
     */
    public synchronized void connectPort() throws Exception {
        if (!connected) {
            master = new ModbusSerialConnection(params);
            master.connect();
            connected = true;
            // Polls, writes and state changes all run on this one thread, so device I/O never
            // overlaps.
            currentThread = new Thread(this::mainLoop,"polling-loop-thread");
            currentThread.start();

            //Avisar cambio de estado de conexion.
            conectaState.run();
        }
    }

    public synchronized void disconnectPort() {
        if (connected) {

            // This is cleared before the stop command is queued, so the loop exits its while
            // condition once that command wakes it.
            connected = false;

            master.disconnect();
            // Polling stops here, not on the loop thread, which leaves without running it.
            stopPollingThread();
            //Forzar la salida de la espera del comando.
            // It does nothing, so if a quick reconnect leaves it queued, it can't stop the new
            // connection's polling.
            taskList.put(StopCommand.create(() -> {}));

            //Actualizar el estado de polling de cada dispositivo.
            devices.forEach((key,img) -> {img.setPolling(false);});
            //Avisar cambio de estado de conexion.
            conectaState.run();
        }
    }

    public String getPortConnected() {
        return connected ? params.getPortName() : null;
    }

    /**
     * The start is queued instead of run here, so it runs on the loop thread in order with the
     * other commands.
     */
    public synchronized void startPolling() {
        if (!polling && connected) {
            taskList.put(StartCommand.create(this::startPollingThread));
        }
    }

    public synchronized void stopPolling() {
        if (polling) {
            taskList.put(StopCommand.create(this::stopPollingThread));
        }
    }

    public boolean isDevice(int uid) {
        return devices.containsKey(uid);
    }

    /**
     * A new device starts disabled. Adding a uid that already exists keeps the existing image.
     */
    public void addDevice(int uid) {
        devices.putIfAbsent(uid, DeviceImage.create(uid));
    }

    /**
     * The image is marked deleted before it leaves the map, then queued commands that target only
     * this uid are dropped.
     */
    public void removeDevice(int uid) {
        executeOnDevice(uid, img -> {
            // Avisar
            img.setRemoved();

            devices.remove(uid);
            taskList.removeIf((c) -> c.applyOnlyToDevice(uid));
        });

    }

    public void setEnable(int uid, boolean enable) {
        executeOnDevice(uid, img -> {
            img.setEnable(enable);
        });

    }

    /**
     * This only sets the flag. Polling for these devices is scheduled only by startPolling(uid).
     * The lambda returns null, so the Function overload is chosen.
     */
    public void enableAll() {
        synchronized (devices) {
            for (int uid : devices.keySet()) {
                executeOnDevice(uid,img->{
                    img.setEnable(true);
                    return null;
                });
            }
        }
    }

    /**
     * Pending commands are dropped only for devices that were enabled.
     */
    public void disableAll() {
        synchronized (devices) {
            for (int uid : devices.keySet()) {
                executeOnDevice(uid,img->{
                    if (img.isEnable()) {
                        img.setEnable(false);
                        taskList.removeIf((c) -> c.applyOnlyToDevice(uid));
                    }
                    return null;
                });
            }
        }
    }

    /**
     * Ignored while global polling is off. When polling starts, startPollingThread queues this for
     * every enabled device.
     */
    public void startPolling(int uid) {
        if (polling) {
            taskList.put(StartPollingDeviceCommand.create(this::startDevicePolling,uid));
        }
    }

    public void stopPolling(int uid) {
        taskList.put(StopDevicePollingCommand.create(this::stopDevicePolling,uid));
    }

    /**
     * Queued whatever the polling state is. At run time it is skipped if the device is gone or
     * disabled.
     */
    public void writeField(int uid, int offset, int value) {
        taskList.put(WriteFieldCommand.create(uidL-> writeRegister(uidL, offset, value),uid));
    }

    public DeviceState getDeviceState(int uid) {
        return executeOnDevice(uid,img -> {
            return img.getDeviceState();
        });
    }

    private void mainLoop() {
        //Ciclo que se ejecuta mientras esta habilitada la conexion.
        //Se toman los comandos de una cola, y se dispara su ejecucion.
        // A loop left behind by a quick reconnect ends here and leaves the queue to the new one.
        while (connected && currentThread == Thread.currentThread()) {
            try {
                // take blocks until a command's delay has expired. A poll with delay 0 is returned
                // at once.
                Command task = taskList.take();
                task.execute();
                // If a command lost the link, the loop ends and the connection listener is told.
                if( master == null || !master.isConnected()) { //Preguntar si esta todavia conectado.
                    connected = false;
                    conectaState.run(); //Avisar
                }
            } catch (InterruptedException e) {
            }
        }
        // Leftover commands are discarded, so a later connect starts with an empty queue.
        synchronized(this) {
            if (currentThread == Thread.currentThread())
                taskList.clear();
        }
    }

    /**
     * Runs on the loop thread. Each enabled device gets a start command, which in turn queues its
     * first poll.
     */
    private synchronized void startPollingThread() {
        if (!polling) {
            polling = true;
            //Polling inicial
            devices.forEach((uid,img) ->
            {if(img.isEnable()) startPolling(uid);});
            //Avisar cambio de estado de polling.
            pollingState.run();

        }
    }


    /**
     * Clearing the queue drops every pending poll, so no device is read again until polling
     * restarts.
     */
    private synchronized void stopPollingThread() {
        if (polling) {
            polling = false;
            taskList.clear();
            //Actualizar el estado de polling de cada dispositivo.
            devices.forEach((key,img) ->{img.setPolling(false);});
            //Avisar cambio de estado de polling.
            pollingState.run();
        }
    }

    private void startDevicePolling(int uid) {
        executeOnDevice(uid, img -> {
            if( img.isEnable()) {
                //Avisar el cambio del estado de polling.
                img.setPolling(true);
                //Programar el primer polling del dispositivo.
                // A device whose poll is already queued keeps that one chain.
                if (taskList.stream().noneMatch(c -> c instanceof PollCommand && c.applyOnlyToDevice(uid)))
                    taskList.put(PollCommand.create(0L,this::pollDevice,img.getUid()));
            }
        });

    }

    private void stopDevicePolling(int uid) {
        executeOnDevice(uid, img ->{
            //Avisar el cambio del estado de polling.
            img.setPolling(false);
        });

        //Sacar todos los polling de ese dispositivo.
        taskList.removeIf((c) -> c.applyOnlyToDevice(uid));
    }

    private void writeRegister(int uid, int offset, int value) {
        executeOnDevice(uid,img -> {
            if (img.isEnable())
                img.writeRegister(master, offset, value);
        });

    }

    /**
     * Each poll queues the next one. At 5000 ms a reachable device is read every 5 s and an
     * inaccessible one every 25 s. A disabled or removed device ends its chain.
     */
    private void pollDevice(int uid) {
        executeOnDevice(uid,img -> {
            if (img.isEnable()) {
                img.readImage(master);
                //Si esta inaccesible se espacia la siguiente lectura.
                boolean inaccesible = DeviceState.INACCESIBLE == img.getDeviceState().getStateValue();
                //Habilitar siguiente lectura.
                taskList.put(PollCommand.create(pollingTime * (inaccesible? 5:1),this::pollDevice, uid));
           }
        });
    }

    //Toda la sincronizacion sobre los dispositivos se realiza en estos metodos.

    private void executeOnDevice(int uid,Consumer<DeviceImage> action) {
        // Every device action locks the map, so actions never interleave with each other. An
        // unknown uid runs nothing.
        synchronized (devices) {
            DeviceImage img = devices.get(uid);
            if( img != null) {
                action.accept(img); //Ejecutar con el dispositivo
            }
        }
    }

    /**
     * Same as above, but returns the action's result, or null when the uid is not present.
     */
    private<T>  T  executeOnDevice(int uid,Function<DeviceImage,T> action) {
        synchronized (devices) {
            DeviceImage img = devices.get(uid);
            if( img != null) {
                return action.apply(img); //Ejecutar con el dispositivo
            }
        }
        return null;
    }




    //Metodos de acceso.
    public Runnable getConectaState() {
        return conectaState;
    }

    public void setConectaState(Runnable conectaState) {
        this.conectaState = conectaState;
    }

    public Runnable getPollingState() {
        return pollingState;
    }

    public void setPollingState(Runnable pollingState) {
        this.pollingState = pollingState;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isPolling() {
        return polling;
    }

    public boolean isEnabled(int uid) {
        Boolean val = executeOnDevice(uid,img -> {
            return img.isEnable();
        });
        // An unknown uid reads as disabled.
        return (val == null)? false : val;
    }



}
