/*
 * Checks both outcomes of velsaLor: reversed links, after a ? or from the start, come back
 * forward, and text without a hidden link throws.
 */
package velsalor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VelsaLorTest {

    private final VelsaLor ql = new VelsaLor();

    @Test
    public void quebraLinkEscritoAoContrario() {
        assertEquals("http://www.site.com/arquivo.zip", ql.velsaLor("http://protetor.net/link?piz.oviuqra/moc.etis.www//:ptth&id=7"));
        assertEquals("http://www.site.com", ql.velsaLor("moc.etis.www//:ptth"));
    }

    @Test
    public void linkSemProtecaoNaoSeQuebra() {
        for (String link : new String[]{"http://www.site.com/arquivo.zip", "texto sem link", ""}) {
            try {
                ql.velsaLor(link);
                throw new AssertionError(link);
            } catch (StringIndexOutOfBoundsException esperado) {
            }
        }
    }
}
