/*
 * Acts as a Modbus RTU master over one jSSC serial port. connect opens and configures the port
 * from the SerialParameters, and both register helpers pass through enviar, which frames the
 * request, sends it, reads a reply sized by its function code and checks it. The port field is the
 * shared state: connect, disconnect and enviar are synchronized on the instance, so one frame
 * exchange cannot overlap another or a close. connect must have succeeded before any request, or
 * enviar throws ModbusIOException.
 */
package ar.com.dorralix.tableros;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.util.ModbusUtil;
import net.wimpi.modbus.util.SerialParameters;

/**
 * Maestro Modbus RTU sobre un puerto serie abierto con jSSC.
 * Cada pedido sale como trama RTU (unidad, funcion, datos, CRC16) y la respuesta se espera a lo
 * sumo el tiempo de recepcion de los parametros. Un timeout, un CRC erroneo o una respuesta de
 * excepcion lanzan una excepcion.
 */
public class ModbusSerialConnection {
    private final SerialParameters params;
    /**
     * Null means closed. disconnect resets it and connect replaces it.
     */
    private SerialPort port = null;

    public ModbusSerialConnection(SerialParameters params) {
        this.params = params;
    }

    public synchronized void connect() throws Exception {
        SerialPort nuevo = new SerialPort(params.getPortName());
        nuevo.openPort();
        // Un pseudo-terminal no acepta las lineas de modem, por eso no se exige el resultado.
        nuevo.setParams(params.getBaudRate(), params.getDatabits(), params.getStopbits(), params.getParity());
        // The field is assigned only after openPort and setParams return, so a failure in either
        // leaves port as it was.
        port = nuevo;
    }

    public synchronized void disconnect() {
        if (port != null) {
            try {
                port.closePort();
            } catch (SerialPortException e) {
                e.printStackTrace();
            }
            // Cleared even when closePort threw, so later requests fail at once with "Puerto
            // cerrado".
            port = null;
        }
    }

    public boolean isConnected() {
        // Copied to a local because this method is not synchronized, and disconnect may null the
        // field between the null check and isOpened.
        SerialPort actual = port;
        return actual != null && actual.isOpened();
    }

    public Register[] readMultipleRegisters(int uid, int ref, int count) throws Exception {
        return ((ReadMultipleRegistersResponse) enviar(uid, new ReadMultipleRegistersRequest(ref, count))).getRegisters();
    }

    public void writeSingleRegister(int uid, int ref, Register register) throws Exception {
        enviar(uid, new WriteSingleRegisterRequest(ref, register));
    }

    private synchronized ModbusResponse enviar(int uid, ModbusRequest request) throws Exception {
        if (port == null) {
            throw new ModbusIOException("Puerto cerrado");
        }
        request.setUnitID(uid);
        // In headless mode writeTo emits only the unit id, function code and data, with no TCP
        // header, which is the RTU frame body that agregarCRC then completes.
        request.setHeadless();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        request.writeTo(new DataOutputStream(salida));
        agregarCRC(salida);
        //Descartar respuestas tardias de un pedido anterior.
        port.purgePort(SerialPort.PURGE_RXCLEAR);
        port.writeBytes(salida.toByteArray());

        // One deadline covers the whole reply: each leer call waits only for the time left, so the
        // reply as a whole cannot exceed the receive timeout.
        long limite = System.currentTimeMillis() + params.getReceiveTimeout();
        ByteArrayOutputStream trama = new ByteArrayOutputStream();
        byte[] cabecera = leer(2, limite);
        trama.write(cabecera);
        int funcion = cabecera[1] & 0xff;
        // An exception reply has the high bit of the function code set and carries one exception
        // code plus two CRC bytes.
        if ((funcion & 0x80) != 0) {
            trama.write(leer(3, limite));
        } else if (funcion == 3) {
            byte[] cantidad = leer(1, limite);
            trama.write(cantidad);
            trama.write(leer((cantidad[0] & 0xff) + 2, limite));
        } else {
            // Otherwise the reply is read as a fixed-size echo: a two-byte reference, a two-byte
            // value and two CRC bytes.
            trama.write(leer(6, limite));
        }
        byte[] respuesta = trama.toByteArray();
        // largo excludes the trailing CRC. The CRC is recomputed over the unit id through the data
        // and compared low byte first, the same order agregarCRC sends.
        int largo = respuesta.length - 2;
        int[] crc = ModbusUtil.calculateCRC(respuesta, 0, largo);
        if ((respuesta[largo] & 0xff) != crc[0] || (respuesta[largo + 1] & 0xff) != crc[1]) {
            throw new ModbusIOException("CRC incorrecto");
        }
        // Masking with 0x7f lets an exception reply to this same request pass this check, so it is
        // raised as a ModbusSlaveException just below.
        if ((respuesta[0] & 0xff) != uid || (funcion & 0x7f) != request.getFunctionCode()) {
            throw new ModbusIOException("Respuesta inesperada");
        }
        if ((funcion & 0x80) != 0) {
            throw new ModbusSlaveException(respuesta[2] & 0xff);
        }
        ModbusResponse response = ModbusResponse.createModbusResponse(funcion);
        response.setHeadless();
        // The stream is bounded at largo so the CRC bytes are not parsed as data.
        response.readFrom(new DataInputStream(new ByteArrayInputStream(respuesta, 0, largo)));
        return response;
    }

    private byte[] leer(int cantidad, long limite) throws Exception {
        // Clamped to at least 1 ms so an already expired deadline still makes a short read
        // attempt, which fails when the bytes are late and aborts enviar.
        int espera = (int) Math.max(1, limite - System.currentTimeMillis());
        return port.readBytes(cantidad, espera);
    }

    /**
     * Computes the CRC over everything written so far and appends it low byte first.
     */
    private static void agregarCRC(ByteArrayOutputStream trama) {
        byte[] datos = trama.toByteArray();
        int[] crc = ModbusUtil.calculateCRC(datos, 0, datos.length);
        trama.write(crc[0]);
        trama.write(crc[1]);
    }
}
