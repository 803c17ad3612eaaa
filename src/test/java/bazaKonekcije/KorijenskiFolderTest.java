/*
 * Checks how KorijenskiFolder.premjestiStaruEposPutanju maps paths. An old EPOS1 path, in either
 * slash style and any letter case, moves under the current EPOS1 root with forward slashes. A
 * longer folder name such as EPOS10, and paths elsewhere, stay unchanged.
 */
package bazaKonekcije;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KorijenskiFolderTest {

    @Test
    void staraPutanjaPrelaziPodDanasnjiKorijen() {
        String korijen = PutanjeDirektorija.getEpos1();
        assertEquals(korijen + "/teya/teya-linux-bridge.jar", KorijenskiFolder.premjestiStaruEposPutanju("C:\\EPOS1\\teya\\teya-linux-bridge.jar"));
        assertEquals(korijen + "/teya/a.jar", KorijenskiFolder.premjestiStaruEposPutanju("c:/epos1/teya/a.jar"));
        assertEquals(korijen, KorijenskiFolder.premjestiStaruEposPutanju("C:\\Epos1"));
        assertEquals("C:\\EPOS10\\a.jar", KorijenskiFolder.premjestiStaruEposPutanju("C:\\EPOS10\\a.jar"));
        assertEquals("/opt/teya/a.jar", KorijenskiFolder.premjestiStaruEposPutanju("/opt/teya/a.jar"));
    }
}
