/*
 * Starts socat to create two linked pseudo-terminals in a fresh temp directory, then launches the
 * simulated panels as a separate java process on the "dev" end. The "pc" end's path is left in
 * puerto for the code under test. The constructor blocks until the panels print "listo", and close
 * destroys both processes. esperar is the shared polling helper the tests use for asynchronous
 * conditions.
 */
package ar.com.dorralix.tableros;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Par de pseudo-terminales hecho con socat, con los tableros simulados (stubs/) en un extremo.
 * El programa se conecta al puerto del otro extremo.
 */
public class LineaSimulada implements AutoCloseable {
    private final Process socat;
    private final Process tableros;
    public final String puerto;

    public LineaSimulada(String uids, String... valores) throws Exception {
        File dir = Files.createTempDirectory("tableros").toFile();
        puerto = new File(dir, "pc").getPath();
        String dispositivo = new File(dir, "dev").getPath();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + puerto, "pty,raw,echo=0,link=" + dispositivo)
                .inheritIO().start();
        // socat creates the links asynchronously. The result is ignored, so a timeout here
        // surfaces when the panels fail to start.
        esperar(() -> new File(puerto).exists() && new File(dispositivo).exists());
        // Runs the single-file source with the same JDK, using a relative path, so it depends on
        // the working directory being the project root.
        List<String> comando = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/TablerosSimulados.java", dispositivo, uids));
        comando.addAll(Arrays.asList(valores));
        tableros = new ProcessBuilder(comando).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // readLine blocks until the panel process prints a line or exits. Exiting yields null,
        // which fails the check.
        String linea = new BufferedReader(new InputStreamReader(tableros.getInputStream())).readLine();
        if (!"listo".equals(linea)) {
            close();
            throw new IllegalStateException("Los tableros simulados no arrancaron");
        }
    }

    /** Espera hasta 10 s a que se cumpla la condicion. */
    public static boolean esperar(BooleanSupplier condicion) throws InterruptedException {
        // 200 tries of 50 ms make the 10 s limit. The condition is evaluated once more after the
        // loop, so the result reflects the final state.
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condicion.getAsBoolean();
    }

    @Override
    public void close() {
        tableros.destroy();
        socat.destroy();
    }
}
