/*
 * Appends time-stamped lines to teya.log under EPOS1 and reads back its last lines. log and
 * zadnjeLinije are synchronized on the class, so within one program a write and a read never
 * overlap. A failed write is printed, not thrown. The other helpers build text for the log or for
 * messages: a stack trace, the chain of causes and the current payment configuration.
 */
package teya;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import bazaKonekcije.PutanjeDirektorija;

/**
 * The Teya log, EPOS1/teya/teya.log. A log that cannot be written never stops a payment.
 */
public final class TeyaDnevnik {

    private TeyaDnevnik() {
    }

    /**
     * A static synchronized method locks TeyaDnevnik.class, the same lock zadnjeLinije takes.
     */
    public static synchronized void log(String tekst) {
        File datoteka = datoteka();
        datoteka.getParentFile().mkdirs();
        // The separator is " | ". A text with line breaks makes one entry span several lines, and
        // zadnjeLinije counts each of those lines.
        String linija = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " | " + tekst + System.lineSeparator();
        try {
            Files.writeString(datoteka.toPath(), linija, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole stack trace follows the text as one entry. trim drops the trace's trailing line
     * break, so the entry ends with a single separator.
     */
    public static void logException(String tekst, Throwable greska) {
        StringWriter trag = new StringWriter();
        greska.printStackTrace(new PrintWriter(trag));
        log(tekst + System.lineSeparator() + trag.toString().trim());
    }

    // The messages of the causes, one a line; "" when there are none.
    public static String detalji(Throwable greska) {
        StringBuilder detalji = new StringBuilder();
        // Starts at the cause, not at the exception itself, so an exception without a cause gives
        // "". A wrapper around an IOException with message timeout gives "Uzrok: timeout".
        for (Throwable uzrok = greska.getCause(); uzrok != null; uzrok = uzrok.getCause()) {
            // A cause without a message falls back to toString, which names its class.
            String poruka = uzrok.getMessage() == null ? uzrok.toString() : uzrok.getMessage();
            detalji.append(detalji.length() == 0 ? "" : "\n").append("Uzrok: ").append(poruka);
        }
        return detalji.toString();
    }

    // The SDK kind is the one the factory picks: on Linux always LINUX_JVM.
    public static String detaljiTrenutnogPoziva(String tekst) {
        TeyaSdkVrsta sdk = TeyaTerminalServiceFactory.jeLinux() ? TeyaSdkVrsta.LINUX_JVM : TeyaPostavke.getSdkVrsta();
        // Each trim removes spaces left by blank parts: an empty store ID with store name X gives
        // "X".
        return tekst
                + "\nSDK: " + sdk
                + "\nOkruzenje: " + TeyaPostavke.getOkruzenje()
                + "\nStore: " + (TeyaPostavke.getMerchantStoreId() + " " + TeyaPostavke.getMerchantStoreNaziv()).trim()
                + "\nTerminal: " + (TeyaPostavke.getTerminalId() + " " + TeyaPostavke.getTerminalNaziv() + " "
                        + TeyaPostavke.getTerminalSerijskiBroj()).trim();
    }

    /**
     * The whole file is read on each call. broj 0 gives "", and a file shorter than broj comes
     * back whole.
     */
    public static synchronized String zadnjeLinije(int broj) {
        File datoteka = datoteka();
        if (!datoteka.isFile()) {
            return "";
        }
        try {
            List<String> linije = Files.readAllLines(datoteka.toPath(), StandardCharsets.UTF_8);
            return String.join("\n", linije.subList(Math.max(0, linije.size() - broj), linije.size()));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static File datoteka() {
        return new File(PutanjeDirektorija.getEpos1(), "teya/teya.log");
    }
}
