/*
 * The immutable result of one card payment. The constructor is private, so results come only from
 * the factories: odobreno sets every identifier as given, while neodobreno and greska set them to
 * empty strings. Callers test jeOdobreno or getStatus and read the identifiers and message through
 * the getters.
 */
package teya;

/**
 * The outcome of one card payment; only an approved one carries the payment's identifiers.
 */
public final class TeyaPaymentResult {

    /**
     * Only ODOBRENO counts as approved in jeOdobreno; the other four all count as not approved.
     */
    public enum Status {
        ODOBRENO,
        ODBIJENO,
        OTKAZANO,
        NIJE_KONFIGURIRANO,
        GRESKA
    }

    private final Status status;
    private final String poruka;
    private final String gatewayPaymentId;
    private final String transakcijaId;
    private final String autorizacijskiKod;
    private final String maskiraniBrojKartice;
    private final String shemaKartice;

    private TeyaPaymentResult(Status status, String poruka, String gatewayPaymentId, String transakcijaId,
            String autorizacijskiKod, String maskiraniBrojKartice, String shemaKartice) {
        this.status = status;
        this.poruka = poruka;
        this.gatewayPaymentId = gatewayPaymentId;
        this.transakcijaId = transakcijaId;
        this.autorizacijskiKod = autorizacijskiKod;
        this.maskiraniBrojKartice = maskiraniBrojKartice;
        this.shemaKartice = shemaKartice;
    }

    /**
     * Values are stored as given, null included; nothing here checks them.
     */
    public static TeyaPaymentResult odobreno(String poruka, String gatewayPaymentId, String transakcijaId,
            String autorizacijskiKod, String maskiraniBrojKartice, String shemaKartice) {
        return new TeyaPaymentResult(Status.ODOBRENO, poruka, gatewayPaymentId, transakcijaId,
                autorizacijskiKod, maskiraniBrojKartice, shemaKartice);
    }

    // Any other status, with its message and empty identifiers.
    public static TeyaPaymentResult neodobreno(Status status, String poruka) {
        // Empty strings rather than null, so callers can store or show the identifiers without
        // null checks.
        return new TeyaPaymentResult(status, poruka, "", "", "", "", "");
    }

    public static TeyaPaymentResult greska(String poruka) {
        return neodobreno(Status.GRESKA, poruka);
    }

    /**
     * The status alone decides; the identifiers are not looked at.
     */
    public boolean jeOdobreno() {
        return status == Status.ODOBRENO;
    }

    public Status getStatus() {
        return status;
    }

    public String getPoruka() {
        return poruka;
    }

    public String getGatewayPaymentId() {
        return gatewayPaymentId;
    }

    public String getTransakcijaId() {
        return transakcijaId;
    }

    public String getAutorizacijskiKod() {
        return autorizacijskiKod;
    }

    public String getMaskiraniBrojKartice() {
        return maskiraniBrojKartice;
    }

    public String getShemaKartice() {
        return shemaKartice;
    }
}
