/*
 * Opens a fresh window per test, finds widgets by walking the component tree and matching button
 * or label text, or text-field order, and acts on them on the event thread. Assertions then read
 * fields, the clipboard, open dialogs, a log file, the saved settings and two in-process servers:
 * the HTTP update server from UpdateCheckTest and an SMTP server. Every test must call abre first,
 * because fecha uses frame and deletes .data.conf afterwards, so no test starts from settings
 * another test saved. A real display is needed, since the tests show windows, read screen
 * locations and press keys.
 */
package velsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import org.junit.After;
import org.junit.Test;

/**
 * Drives the real window that initGUI builds, in the working directory target/.
 */
public class GUIVelsaLorTest {

    /**
     * Two protected forms of REAL: one carries it forward after the first character, the other
     * reversed after =; both must break to REAL.
     */
    private static final String PROTEGIDO = "http://protetor.net/?url=http://www.site.com/arquivo.zip";
    private static final String AO_CONTRARIO = "http://protetor.net/?url=piz.oviuqra/moc.etis.www//:ptth";
    private static final String REAL = "http://www.site.com/arquivo.zip";
    /**
     * Tests index entries 1 and 2, so at least three look-and-feels must be installed.
     */
    private static final UIManager.LookAndFeelInfo[] LOOK = UIManager.getInstalledLookAndFeels();

    private JFrame frame;

    private void abre() {
        GUIVelsaLor gui = new GUIVelsaLor();
        gui.initGUI();
        frame = gui.getFrame();
    }

    /**
     * Runs after every test, so settings a test saved on close cannot reach the next abre.
     */
    @After
    public void fecha() throws Exception {
        // The clipboard watcher outlives the frame: switch capture off so it leaves it disposed.
        botao("Capturar link").setSelected(false);
        SwingUtilities.invokeAndWait(frame::dispose);
        new File(".data.conf").delete();
    }

    /**
     * Depth-first, the component itself before its children; a JMenu's items sit in its popup, so
     * they come from getMenuComponents rather than getComponents.
     */
    private static List<Component> componentes(Component c) {
        List<Component> lista = new ArrayList<Component>();
        lista.add(c);
        Component[] filhos = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component filho : filhos) {
            lista.addAll(componentes(filho));
        }
        return lista;
    }

    /**
     * Returns the first match in tree order and throws AssertionError so a missing button fails
     * the test with its text.
     */
    private static AbstractButton botao(Component janela, String texto) {
        for (Component c : componentes(janela)) {
            if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("sem botão " + texto);
    }

    private static JLabel rotulo(Component janela, String texto) {
        for (Component c : componentes(janela)) {
            if (c instanceof JLabel && texto.equals(((JLabel) c).getText())) {
                return (JLabel) c;
            }
        }
        throw new AssertionError("sem rótulo " + texto);
    }

    private AbstractButton botao(String texto) {
        return botao(frame, texto);
    }

    /**
     * Index by tree order: in these tests 0 is the input field and 1 the field that shows the
     * broken link.
     */
    private JTextField campo(int i) {
        List<JTextField> campos = new ArrayList<JTextField>();
        for (Component c : componentes(frame)) {
            if (c instanceof JTextField) {
                campos.add((JTextField) c);
            }
        }
        return campos.get(i);
    }

    /** Runs on the event thread and waits, also while a modal dialog is open. */
    private static void naTela(Runnable acao) throws Exception {
        SwingUtilities.invokeLater(acao);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static void clica(AbstractButton botao) throws Exception {
        naTela(botao::doClick);
    }

    private void quebra(String link) throws Exception {
        naTela(() -> campo(0).setText(link));
        clica(botao("Quebrar Link"));
    }

    /**
     * Polls every 100 ms for at most 100 rounds, about ten seconds, then asserts once more so a
     * timeout fails the test.
     */
    private static void espera(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condicao.getAsBoolean());
    }

    /**
     * Null when no dialog is showing; tests use this to prove a dialog was closed and no second
     * one followed.
     */
    private static JDialog dialogo() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /** Reads the message of the open JOptionPane dialog and closes it. */
    private static String fechaAviso() throws Exception {
        JDialog aviso = dialogo();
        assertNotNull(aviso);
        // Assumes the dialog's first content component is the JOptionPane, as
        // JOptionPane.showMessageDialog builds it; the message is read after dispose from that
        // kept reference.
        JOptionPane painel = (JOptionPane) aviso.getContentPane().getComponent(0);
        naTela(aviso::dispose);
        return String.valueOf(painel.getMessage());
    }

    @Test
    public void janelaAbreComMenusBotoesCamposEImagens() {
        // Also on a system that is neither Linux nor Windows.
        String sistema = System.setProperty("os.name", "FreeBSD");
        try {
            abre();
        } finally {
            System.setProperty("os.name", sistema);
        }
        assertEquals("Quebra Link v 3.5", frame.getTitle());
        assertEquals(4, frame.getJMenuBar().getMenuCount());
        assertNotNull(frame.getIconImage());
        assertEquals(16, rotulo(frame, "By Fulano").getIcon().getIconWidth());
        // Starts below any real y, so the first button passes and each next one must sit lower, in
        // the same column and right of field 1.
        int y = -1;
        for (String texto : new String[]{"Quebrar Link", "Limpar", "Copiar", "Download"}) {
            AbstractButton b = botao(texto);
            assertEquals(botao("Quebrar Link").getX(), b.getX());
            assertTrue(b.getY() > y);
            assertTrue(b.getLocationOnScreen().x > campo(1).getLocationOnScreen().x);
            y = b.getY();
        }
    }

    @Test
    public void quebraComOBotaoEComEnter() throws Exception {
        abre();
        quebra(PROTEGIDO);
        assertEquals(REAL, campo(1).getText());
        assertEquals("", campo(0).getText());
        assertTrue(botao("Copiar").isEnabled() && botao("Download").isEnabled());
        naTela(() -> campo(0).setText(AO_CONTRARIO));
        // postActionEvent fires the field's action listeners as Enter would, without sending a
        // key.
        naTela(campo(0)::postActionEvent);
        assertEquals(REAL, campo(1).getText());
        assertEquals("", campo(0).getText());
    }

    @Test
    public void limparEsvaziaOsCampos() throws Exception {
        abre();
        quebra(PROTEGIDO);
        naTela(() -> campo(0).setText("algo"));
        clica(botao("Limpar"));
        assertEquals("", campo(0).getText() + campo(1).getText());
        // Limpar also disables Copiar and Download, which a successful break had enabled.
        assertFalse(botao("Copiar").isEnabled() || botao("Download").isEnabled());
    }

    @Test
    public void copiarPoeOLinkNaAreaDeTransferencia() throws Exception {
        abre();
        quebra(PROTEGIDO);
        clica(botao("Copiar"));
        assertEquals(REAL, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void abreEnderecosNoNavegador() throws Exception {
        // Deleted first, so the wait below sees only what this test's three clicks write.
        File log = new File("firefox.log");
        log.delete();
        abre();
        quebra(PROTEGIDO);
        clica(botao("Download"));
        clica(botao("Ajuda online"));
        clica(botao("Sobre"));
        JDialog sobre = dialogo();
        JLabel site = rotulo(sobre, "Site do projeto");
        // A one-click MOUSE_CLICKED on the label opens the project site.
        naTela(() -> site.dispatchEvent(new MouseEvent(site, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        naTela(sobre::dispose);
        // The open calls may finish after clica returns, so the test waits for the file to pass
        // 100 bytes before reading its lines.
        espera(() -> log.exists() && log.length() > 100);
        assertEquals("[" + REAL + ", http://code.google.com/p/quebra-link/issues/entry, http://code.google.com/p/quebra-link/]",
                Files.readAllLines(log.toPath()).toString());
    }

    @Test
    public void sobreMostraImagemEFechaComFecharEEnter() throws Exception {
        abre();
        clica(botao("Sobre"));
        JDialog sobre = dialogo();
        assertEquals("Sobre", sobre.getTitle());
        assertTrue(componentes(sobre).stream().anyMatch(c -> c instanceof JLabel && ((JLabel) c).getIcon() != null));
        clica(botao(sobre, "Fechar"));
        assertFalse(sobre.isShowing());
        clica(botao("Sobre"));
        JDialog outro = dialogo();
        // A Robot key goes to the focused window, so Enter is pressed only once the dialog has
        // focus.
        espera(outro::isFocused);
        Robot robo = new Robot();
        robo.keyPress(KeyEvent.VK_ENTER);
        robo.keyRelease(KeyEvent.VK_ENTER);
        espera(() -> !outro.isShowing());
    }

    @Test
    public void capturaLinkDaAreaDeTransferencia() throws Exception {
        abre();
        Clipboard area = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Text for one read only, as when the clipboard changes to non-text between two reads.
        area.setContents(new Transferable() {
            // False until the first read; after it the flavor is refused, so a second read finds
            // no text.
            boolean lido;

            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.stringFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor sabor) {
                return !lido;
            }

            public Object getTransferData(DataFlavor sabor) {
                lido = true;
                return AO_CONTRARIO;
            }
        }, null);
        clica(botao("Capturar link"));
        // Captured text lands in the input field unbroken; the second clipboard change must
        // replace it.
        espera(() -> AO_CONTRARIO.equals(campo(0).getText()));
        area.setContents(new StringSelection(PROTEGIDO), null);
        espera(() -> PROTEGIDO.equals(campo(0).getText()));
    }

    @Test
    public void sempreVisivelMantemAJanelaNoTopo() throws Exception {
        abre();
        clica(botao("Sempre visível"));
        assertTrue(frame.isAlwaysOnTop());
        clica(botao("Sempre visível"));
        assertFalse(frame.isAlwaysOnTop());
    }

    @Test
    public void estiloDaGUITrocaOLookAndFeel() throws Exception {
        abre();
        clica(botao(LOOK[1].getName()));
        assertEquals(LOOK[1].getClassName(), UIManager.getLookAndFeel().getClass().getName());
    }

    @Test
    public void novaJanelaRestauraAsConfiguracoes() throws Exception {
        // Written the way closeApp writes it: capture link, always visible, look-and-feel index.
        DataOutputStream dados = new DataOutputStream(new FileOutputStream(".data.conf"));
        dados.writeBoolean(true);
        dados.writeBoolean(true);
        dados.writeUTF("2");
        dados.close();
        abre();
        assertTrue(botao("Capturar link").isSelected());
        assertTrue(botao("Sempre visível").isSelected() && frame.isAlwaysOnTop());
        assertTrue(botao(LOOK[2].getName()).isSelected());
        assertEquals(LOOK[2].getClassName(), UIManager.getLookAndFeel().getClass().getName());
    }

    @Test
    public void verificarAtualizacoes() throws Exception {
        // Started before abre, since servidor points velsalor.update at its port.
        HttpServer servidor = UpdateCheckTest.servidor();
        abre();
        UpdateCheckTest.ultimaVersao = "3.5";
        clica(botao("Verificar atualizações"));
        assertEquals("Parabéns, você possui a versão mais recente do Quebra Link", fechaAviso());
        // Covers the current-version, newer-version and unreachable-server paths; each check opens
        // exactly one dialog, which fechaAviso closes.
        assertNull(dialogo());
        UpdateCheckTest.ultimaVersao = "3.6";
        clica(botao("Verificar atualizações"));
        assertTrue(fechaAviso().startsWith("A versão 3.6 do Quebra Link está disponível"));
        assertNull(dialogo());
        servidor.stop(0);
        clica(botao("Verificar atualizações"));
        assertEquals("Erro ao atualizar, verifique sua conexão com a internet.", fechaAviso());
        assertNull(dialogo());
    }

    @Test
    public void linkQueNaoSeQuebraEhRelatado() throws Exception {
        HttpServer servidor = UpdateCheckTest.servidor();
        // Port 0 lets the system pick a free port, which is freed again for GreenMail to bind.
        ServerSocket livre = new ServerSocket(0);
        int porta = livre.getLocalPort();
        livre.close();
        GreenMail correio = new GreenMail(new ServerSetup(porta, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        correio.start();
        // Set before abre, so the mail sent when a link does not break goes to this local server.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(porta));
        try {
            abre();
            quebra(REAL);
            assertTrue(fechaAviso().startsWith("O seu link não pode ser quebrado"));
            assertEquals("Desculpe o link não pode ser quebrado.", campo(1).getText());
            assertTrue(correio.waitForIncomingEmail(10000, 1));
            MimeMessage email = correio.getReceivedMessages()[0];
            assertEquals(REAL, GreenMailUtil.getBody(email).trim());
            assertEquals("relatorios@mail.example", email.getAllRecipients()[0].toString());
            assertTrue(email.getSubject().endsWith(" versão: 3.5"));
            // The report also reaches the update server with the link as a query parameter.
            assertTrue(UpdateCheckTest.pedidos.contains("link=" + REAL));
        } finally {
            correio.stop();
            servidor.stop(0);
        }
    }
}
