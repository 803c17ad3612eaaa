import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * STAND-IN for teya-linux-bridge.jar, the separate program around Teya's SDK and terminal, which
 * cannot be had here. It reads one JSON request line from stdin and prints one
 * TEYA_BRIDGE_RESULT:{...} line. For "payment" the outcome is named by ishod.txt in the working
 * folder: APPROVED (also when the file is missing), DECLINED, CANCELLED, ERROR, or NONE (no result
 * line at all, as when the terminal never answers). "logout" answers OK, anything else an error.
 * JDK only: a tiny reader of flat JSON fields.
 */
public class TeyaLinuxBridge {

    public static void main(String[] args) throws Exception {
        String zahtjev = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).readLine();
        String operacija = polje(zahtjev, "operation");
        // a line without the prefix, which the client writes to its log
        System.out.println("Teya bridge stand-in: " + operacija);
        if ("logout".equals(operacija)) {
            rezultat("\"status\":\"OK\",\"message\":\"Odjavljeno.\"");
            return;
        }
        if (!"payment".equals(operacija)) {
            rezultat("\"status\":\"ERROR\",\"message\":" + json("Nepoznata operacija: " + operacija));
            return;
        }
        Path ishodTxt = Path.of("ishod.txt");
        String ishod = Files.isRegularFile(ishodTxt) ? Files.readString(ishodTxt).trim().toUpperCase() : "APPROVED";
        if (ishod.equals("NONE")) {
            return;
        }
        String poruka;
        switch (ishod) {
            case "APPROVED": poruka = "Placanje odobreno."; break;
            case "DECLINED": poruka = "Kartica je odbijena."; break;
            case "CANCELLED": poruka = "Placanje je otkazano na terminalu."; break;
            default: poruka = "Greska terminala (" + ishod + ").";
        }
        rezultat("\"status\":" + json(ishod) + ",\"message\":" + json(poruka)
                + ",\"amount\":" + json(polje(zahtjev, "amount"))
                + ",\"currency\":" + json(polje(zahtjev, "currency"))
                + ",\"invoiceNumber\":" + json(polje(zahtjev, "invoiceNumber"))
                + (ishod.equals("APPROVED") ? ",\"gatewayPaymentId\":" + json(UUID.randomUUID().toString()) : ""));
    }

    private static void rezultat(String polja) {
        System.out.println("TEYA_BRIDGE_RESULT:{" + polja + "}");
    }

    private static String json(String tekst) {
        return "\"" + tekst.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // The value of a top-level field: a string (with escapes undone) or the bare text up to , or }.
    private static String polje(String json, String kljuc) {
        int i = json.indexOf("\"" + kljuc + "\"");
        if (i < 0) {
            return "";
        }
        i = json.indexOf(':', i + kljuc.length() + 2) + 1;
        while (Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        if (json.charAt(i) != '"') {
            int kraj = i;
            while (kraj < json.length() && ",}".indexOf(json.charAt(kraj)) < 0) {
                kraj++;
            }
            return json.substring(i, kraj).trim();
        }
        StringBuilder vrijednost = new StringBuilder();
        for (i++; json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            vrijednost.append(c);
        }
        return vrijednost.toString();
    }
}
