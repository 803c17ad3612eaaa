/*
 * Picks the terminal service after loading or creating both XML settings stores: a Linux host or a
 * LINUX_JVM SDK setting gets the Linux bridge service, and anything else gets TeyaPosLinkService.
 */
package teya;

import teya.linux.TeyaLinuxPosLinkService;

import teyaPKC.TeyaPkceXmlPostavke;

public final class TeyaTerminalServiceFactory {

    private TeyaTerminalServiceFactory() {
    }

    public static TeyaTerminalService kreiraj() {
        TeyaXmlPostavke.ucitajIliKreiraj();
        TeyaPkceXmlPostavke.ucitajIliKreiraj();
        if (jeLinux() || TeyaPostavke.getSdkVrsta() == TeyaSdkVrsta.LINUX_JVM) {
            return new TeyaLinuxPosLinkService();
        }
        return new TeyaPosLinkService();
    }

    public static boolean jeLinux() {
        String os = System.getProperty("os.name", "").trim().toLowerCase();
        return os.contains("linux");
    }
}
