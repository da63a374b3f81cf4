/*
 * Stand-in for the panels (not the program's code): a plain Modbus RTU slave on a serial line or
 * pseudo-terminal, serving the given unit ids with 39 holding registers each. It answers function
 * 3 (read holding registers) and 6 (write single register, echoed) and stays silent for any other
 * unit id, as an unplugged panel does.
 *
 * Uso: java stubs/TablerosSimulados.java <puerto> <uid,uid,...> [offset=valor ...]
 * Los valores iniciales (decimal o 0x..) se cargan en todas las unidades.
 */
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class TablerosSimulados {
    static final int REGISTROS = 39;

    public static void main(String[] args) throws Exception {
        int[] iniciales = new int[REGISTROS];
        for (int i = 2; i < args.length; i++) {
            String[] par = args[i].split("=");
            iniciales[Integer.decode(par[0])] = Integer.decode(par[1]);
        }
        Map<Integer, int[]> unidades = new HashMap<>();
        for (String uid : args[1].split(",")) {
            unidades.put(Integer.parseInt(uid.trim()), iniciales.clone());
        }
        try (RandomAccessFile linea = new RandomAccessFile(args[0], "rw")) {
            System.out.println("listo");
            byte[] trama = new byte[8];
            int largo = 0;
            int leido;
            while ((leido = linea.read()) >= 0) {
                trama[largo++] = (byte) leido;
                if (largo < 8) {
                    continue;
                }
                if (crc(trama, 6) != ((trama[6] & 0xff) | (trama[7] & 0xff) << 8)) {
                    // Fuera de sincronismo: se descarta el primer byte.
                    System.arraycopy(trama, 1, trama, 0, 7);
                    largo = 7;
                    continue;
                }
                largo = 0;
                int[] registros = unidades.get(trama[0] & 0xff);
                int funcion = trama[1] & 0xff;
                int ref = palabra(trama, 2);
                int dato = palabra(trama, 4);
                byte[] respuesta;
                if (registros == null || (funcion != 3 && funcion != 6)) {
                    continue;
                } else if (ref + (funcion == 3 ? dato : 1) > REGISTROS) {
                    respuesta = new byte[] {trama[0], (byte) (funcion | 0x80), 2, 0, 0};
                } else if (funcion == 3) {
                    respuesta = new byte[5 + 2 * dato];
                    respuesta[0] = trama[0];
                    respuesta[1] = 3;
                    respuesta[2] = (byte) (2 * dato);
                    for (int i = 0; i < dato; i++) {
                        respuesta[3 + 2 * i] = (byte) (registros[ref + i] >> 8);
                        respuesta[4 + 2 * i] = (byte) registros[ref + i];
                    }
                } else {
                    registros[ref] = dato;
                    respuesta = trama.clone();
                }
                int c = crc(respuesta, respuesta.length - 2);
                respuesta[respuesta.length - 2] = (byte) c;
                respuesta[respuesta.length - 1] = (byte) (c >> 8);
                linea.write(respuesta);
            }
        }
    }

    static int palabra(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    static int crc(byte[] b, int largo) {
        int crc = 0xffff;
        for (int i = 0; i < largo; i++) {
            crc ^= b[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xa001 : crc >> 1;
            }
        }
        return crc;
    }
}
