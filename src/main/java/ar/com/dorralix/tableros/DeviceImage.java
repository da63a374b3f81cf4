package ar.com.dorralix.tableros;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleRegister;

/* 
    Estructura de la memoria para el modelo. 

    BYTES de Stado e 3 a 9
    STADDO en el array de register

#define RegCmd          0  //RW Bits cmd del panel
#define RegSetTime      1  //W Ajusta el reloj del panel
#define RegSetDate      2  //W Ajusta la fecha del panel
#define RegTime         3  //R Registro de estado del reloj
#define RegMinutosDec   4  //R Resultado de la cuenta de los minitos decidos  
#define RegProdHs       5  //R Contiene los segundos acumulados en la hora actual
#define RegProdHrAnt    6  //R Contiene los segundos acumulados en la hora anterior
#define RegProdHora     7  //R Se actualiza cada vez que se conmuta la cuenta de horas
#define RegObjHs        8  //R Contiene el objetivo de pzas por hora actual
#define RegProdAcu      9  //R Produccion acumulada del Turno
#define RegProdTurno    10 //R Produccion del turno actual y anterior arranca en 0
#define RegProdTurnoAnt 11 //R Produccion del turno actual y anterior arranca en 0   
#define RegTempObjHs    12 //R Turno actualRegistro asignado para guardar el tiempo objetivo por hs   
#define RegUltTiempo    13 //R El tiempo qwu se considera se utlizo para conteo de piezas   
#define RegDatoListo    14 //W   
#define RegAuxTiempo    15 //R Se queda con lo realmente trabajado   
#define RegIniT1        16 //RW Hora de inicio turno 1
#define RegFinT1        17 //RW Hora de fin turno 1
#define RegIniT2        18 //RW Hora de inicio turno 2
#define RegFinT2        19 //RW Hora de fin turno 2
#define RegIniT3        20 //RW Hora de inicio turno 3
#define RegFinT3        21 //RW Hora de inicio turno 3
#define RegIniT4        22 //RW Hora de inicio turno 4
#define RegFinT4        23 //RW Hora de inicio turno 4
#define RegTurnoAct     24 //Almacena el numero del turno que esta en proceso de ser atendido. 1 a 4
#define RegTurnoAnt     25 //Almacena el ultimo turno atendido. 1 a 4
#define RegObjDia 		26 //RW Objetivo de piezas a realizar durante el dia.
#define RegPantalla 	27 //R Pantalla a mostrar en el LCD4X20 o 16X2. 

#define RegIniRecT1     28 //Hora de inicio del recreo del turno 1
#define RegFinRecT1     29 //Hora de fin del recreo del turno 1
#define RegIniRecT2     30 //Hora de inicio del recreo del turno 2
#define RegFinRecT2     31 //Hora de fin del recreo del turno 2
#define RegIniRecT3     32 //Hora de inicio del recreo del turno 3
#define RegFinRecT3     33 //Hora de fin del recreo del turno 3
#define RegIniRecT4     34 //Hora de inicio del recreo del turno 4
#define RegFinRecT4     35 //Hora de fin del recreo del turno 4

#define ObjAcu          36 //Objetivo de Cuenta Acumulado en el turno.
#define ObjHsAnt        37 //Objetivo de la hora anterior Usada para el Reg. 30
#define ContMin         38 //Objetivo
    
*/

public class DeviceImage {
	
	public static final int BASE_ADDRESS = 0;
	/**
	 * Registers at offsets 0 to 38 are mirrored. Reads are split into requests of at most 10
	 * registers.
	 */
	public static final int IMAGE_SIZE = 39;
	public static final int MAX_REGISTERS_PER_REQUEST = 10;
    /**
     * One thread shared by all devices delivers listener events in the order they were submitted.
     */
    public static final ExecutorService executorSingleton = Executors.newSingleThreadExecutor();
	
	private boolean enable;
	private boolean polling;
	private boolean active;
	private boolean removed;
	private int uid;
	private Register[] dataImage;
	private int currentState;
	private DeviceStateImp deviceState;

	public static DeviceImage create(int uid) {
		DeviceImage ret = new DeviceImage();
		ret.uid = uid;
		ret.enable = false;
		ret.polling = false;
		ret.active = false;
		ret.removed = false;
		ret.dataImage = new Register[IMAGE_SIZE];
		ret.deviceState = new DeviceStateImp(executorSingleton);
		// This matches the initial state in DeviceStateImp, so creating an image fires no state
		// event.
		ret.currentState = DeviceState.DISABLED;
		return ret; 
	}

	/**
	 * Writes one register and then reads it back, so the local copy and its change event reflect
	 * what the device holds. Any failure only raises a write error event.
	 */
	public void writeRegister(ModbusSerialConnection master, int offset, int value) {
		try {
		    //Se escribe el registro en el dispositivo.
		    master.writeSingleRegister(uid,BASE_ADDRESS + offset,
                    new SimpleRegister(value));
		    //Se lee el registro para actualizar el estado local. 
			Register[] regs = master.readMultipleRegisters(uid,BASE_ADDRESS + offset, 1);
            if( regs != null && regs.length == 1) {
                actualizeRegister(regs[0],offset);
            }
		} catch (Exception e) {
            deviceState.writeErrorEvent();
		}
		
	}

	public void readImage(ModbusSerialConnection master) {
		try {
		    //El maximo de registros para el modelo es de 10, no mas.
			int requests = IMAGE_SIZE / MAX_REGISTERS_PER_REQUEST;
			int lastRequestSize = IMAGE_SIZE % MAX_REGISTERS_PER_REQUEST;

			for (int i = 0; i < requests; i++) {
				int currentOffset = i * MAX_REGISTERS_PER_REQUEST;
				int currentBaseAddress = BASE_ADDRESS + currentOffset;
				Register[] response = master.readMultipleRegisters(uid,currentBaseAddress,MAX_REGISTERS_PER_REQUEST);
                for( int j = 0; j < MAX_REGISTERS_PER_REQUEST; ++j) {
                    actualizeRegister(response[j],currentOffset + j);
                }
			}
			if (lastRequestSize != 0) {
                int currentOffset = requests * MAX_REGISTERS_PER_REQUEST;
                int currentBaseAddress = BASE_ADDRESS + currentOffset;
				Register[] response = master.readMultipleRegisters(uid,currentBaseAddress,lastRequestSize);
                for( int i = 0; i < response.length; ++i) {
                    actualizeRegister(response[i],currentOffset + i);
                }
			}

			// An exception in any chunk marks the device inactive. Registers read before the
			// failure keep their new values.
			setActive(true);
		} catch (Exception e) {
		    e.printStackTrace();
			setActive(false);
		}

	}

	private void actualizeRegister(Register register,int offset) {
	    // A register is stored and an event fired only on the first read or when its value
	    // changes.
	    if( dataImage[offset] == null || dataImage[offset].getValue() != register.getValue()) {
	        dataImage[offset] = register; //Actualizar el registro.
	        deviceState.fieldChangeEvent(offset,register.getValue());
        }
    }

	private void setActive(boolean active) {
		this.active = active;
		setDeviceState();
	}
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
		setDeviceState();
	}
	public boolean isPolling() {
		return polling;
	}
	public void setPolling(boolean polling) {
		this.polling = polling;
		setDeviceState();
	}
	public void setRemoved() {
		this.removed = true;
		setDeviceState();
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}


	public DeviceState getDeviceState() {
		return deviceState;
	}

	/**
	 * Precedence is removed, then disabled, then not polling, then the last read result. Listeners
	 * are told only when the state actually changes.
	 */
	private void setDeviceState() {
	    int newState = removed? DeviceState.DELETED:
                    !enable? DeviceState.DISABLED:
                    !polling? DeviceState.ENABLED:
                    active? DeviceState.POLLING: DeviceState.INACCESIBLE;
	    if ( newState != currentState) {
	        currentState = newState;
	        deviceState.stateChangeEvent(newState);
        }
	}
}
