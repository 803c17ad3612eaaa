/*
 * Runs one SDK operation by starting a separate Java process on the bridge jar and writing a
 * single JSON request line to its input. That request holds the current settings merged with the
 * caller's arguments. A worker thread then reads the child's combined output until it closes,
 * logging ordinary lines and keeping the result line, which is parsed into a map. Missing jar,
 * timeout, read failure and empty output are all raised as IllegalStateException. Each call starts
 * its own process and executor.
 */
package teya.linux;

import bazaKonekcije.KorijenskiFolder;
import bazaKonekcije.PutanjeDirektorija;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import teya.TeyaDnevnik;
import teya.TeyaJson;
import teya.TeyaOkruzenje;
import teya.TeyaPostavke;

final class TeyaLinuxBridgeClient {

    /**
     * The bridge marks its JSON answer with this prefix so it can be told apart from log output on
     * the same stream.
     */
    private static final String RESULT_PREFIX = "TEYA_BRIDGE_RESULT:";

    /**
     * Requires the bridge jar to exist, and returns only a non-empty map. Anything else ends in an
     * exception.
     */
    Map<String, Object> execute(String operation, Map<String, Object> arguments) throws Exception {
        File bridgeJar = bridgeJar();
        if (!bridgeJar.isFile()) {
            throw new IllegalStateException("Ne mogu pronaci Linux Teya SDK bridge: " + bridgeJar.getAbsolutePath()
                    + ". Izgradi projekt teya_linuks i upisi putanju do teya-linux-bridge.jar u Teya postavkama.");
        }

        Map<String, Object> request = new LinkedHashMap<>();
        request.put("operation", operation);
        request.put("clientId", TeyaPostavke.getPosLinkClientId());
        request.put("clientSecret", TeyaPostavke.getPosLinkClientSecret());
        request.put("eposInstanceId", TeyaPostavke.getEposInstanceId());
        request.put("production", TeyaPostavke.getOkruzenje() == TeyaOkruzenje.PRODUKCIJA);
        request.put("storeId", TeyaPostavke.getMerchantStoreId());
        request.put("storeName", TeyaPostavke.getMerchantStoreNaziv());
        request.put("terminalId", TeyaPostavke.getTerminalId());
        request.put("terminalName", TeyaPostavke.getTerminalNaziv());
        request.put("terminalSerialNumber", TeyaPostavke.getTerminalSerijskiBroj());
        // Caller arguments are added after the settings, so a key such as "terminalId" in
        // arguments overrides the configured value. Null arguments send the settings alone.
        if (arguments != null) {
            request.putAll(arguments);
        }

        ProcessBuilder builder = new ProcessBuilder(TeyaPostavke.getJvmSdkJavaPutanja(), "-jar", bridgeJar.getAbsolutePath());
        // Relative file paths used inside the child process resolve against the jar's folder.
        builder.directory(bridgeJar.getParentFile());
        // Merging stderr into stdout lets the single reader drain both streams, so the child
        // cannot stall on a full, unread error pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();

        // Closing the writer after one line ends the child's standard input, which tells the child
        // the request is complete.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8))) {
            writer.write(TeyaJson.uJson(request));
            writer.newLine();
        }

        // Reading happens on a separate thread because readLine blocks; only Future.get can put a
        // time limit on it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> output = executor.submit(new OutputReader(process));
        // The child gets the configured timeout plus 330 seconds, but never less than 60. With the
        // default of 90 this is 420 seconds; a configured -300 gives 30, which is raised to 60.
        int timeoutSeconds = Math.max(60, TeyaPostavke.getTimeoutSekundi() + 330);
        try {
            // The reader returns only when the child's output stream ends, so this waits for the
            // child to close its output, not just to print the result.
            String resultJson = output.get(timeoutSeconds, TimeUnit.SECONDS);
            // Once output has ended, the child gets ten more seconds to exit before being killed.
            // Its exit code is not used to judge success.
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            // If the process was just killed and has not exited yet, exitValue throws, and
            // safeExitCode reports -1 instead.
            if (resultJson == null || resultJson.trim().isEmpty()) {
                throw new IllegalStateException("Linux Teya SDK bridge nije vratio rezultat. Exit code: " + safeExitCode(process));
            }
            Map<String, Object> response = TeyaJson.procitajObjekt(resultJson);
            if (response.isEmpty()) {
                throw new IllegalStateException("Linux Teya SDK bridge vratio je prazan odgovor.");
            }
            return response;
        } catch (TimeoutException e) {
            // Killing the child ends its output stream, which lets the blocked reader thread
            // finish.
            process.destroyForcibly();
            throw new IllegalStateException("Linux Teya SDK nije zavrsio operaciju u roku od " + timeoutSeconds + " sekundi.", e);
        } catch (ExecutionException e) {
            // The reader's own exception is unwrapped so the message shows the real read failure
            // rather than the executor wrapper.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            throw new IllegalStateException("Ne mogu procitati odgovor Linux Teya SDK-a: " + cause.getMessage(), cause);
        } finally {
            // Runs on success and on every error path, so no reader thread outlives the call.
            executor.shutdownNow();
        }
    }

    /**
     * A configured path is used only if, after rewriting by
     * KorijenskiFolder.premjestiStaruEposPutanju, it names an existing file. Otherwise the default
     * under PutanjeDirektorija.getEpos1() is returned, and the missing-jar error then shows that
     * default path.
     */
    private File bridgeJar() {
        String configured = TeyaPostavke.getJvmSdkBridgePutanja();
        if (configured != null && !configured.trim().isEmpty()) {
            File odabrani = new File(KorijenskiFolder.premjestiStaruEposPutanju(configured.trim())).getAbsoluteFile();
            if (odabrani.isFile()) {
                return odabrani;
            }
        }
        return new File(PutanjeDirektorija.getEpos1(), "teya/teya-linux-bridge.jar").getAbsoluteFile();
    }

    /**
     * Returns -1 instead of throwing when the process has not exited yet.
     */
    private int safeExitCode(Process process) {
        try {
            return process.exitValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Drains the child's output on the executor thread and hands back the JSON after the result
     * prefix, or null if no line had the prefix.
     */
    private static final class OutputReader implements Callable<String> {
        private final Process process;

        private OutputReader(Process process) {
            this.process = process;
        }

        @Override
        public String call() throws Exception {
            String result = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // the last prefixed line is the result, everything else goes to the log
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(RESULT_PREFIX)) {
                        result = line.substring(RESULT_PREFIX.length());
                    } else if (!line.trim().isEmpty()) {
                        TeyaDnevnik.log("Teya Linux SDK: " + line);
                    }
                }
            }
            return result;
        }
    }
}
