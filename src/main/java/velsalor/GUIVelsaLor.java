/*
 * Builds and runs the main Swing window of the link breaker. A link typed into the first field
 * goes, through the Quebrar Link button or Enter, to VelsaLor.velsaLor, and the result appears in
 * the second field, from which it can be copied or opened in a browser. Settings live in a small
 * binary file: loadConfigFile opens it, and GuiQL reads two booleans (clipboard capture, always on
 * top) and then a UTF string holding the look-and-feel index, the same order closeApp writes them
 * in before exiting. A background thread running run polls the system clipboard, and links that
 * cannot be broken are reported on their own thread.
 */
package velsalor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class GUIVelsaLor implements Runnable {

    public static final String VERSAO = "3.5";
    /**
     * loadConfigFile and createConfigFile replace this File with a name chosen by os.name, so the
     * initializer only survives on systems that are neither Linux nor Windows.
     */
    private File file = new File(".data.conf"); //nome também usado fora do Linux e do Windows.
    private SendMail mail;
    private FileOutputStream fileOut;
    private FileInputStream fileIn;
    private DataOutputStream datOut;
    private DataInputStream datIn;
    /**
     * When true, datIn is open at the start of the file and GuiQL consumes it field by field until
     * closefiles runs at the end of GuiQL.
     */
    private boolean loaded = false; //boolean para vericar se o arquivo de configuração foi carregado.
    private Thread vigiaCB;
    private String linkOrig;
    private static int cont = 1;
    private UIManager.LookAndFeelInfo look[] = UIManager.getInstalledLookAndFeels(); //aqui vai os lookAndFeels do sistema.
    private JRadioButton radio[] = new JRadioButton[look.length];
    private ButtonGroup bGroup = new ButtonGroup();
    private ImageIcon iconeFrame; //ícone para ser usado no aplicativo.
    private JFrame frame;
    private JButton botao1, botao2, botao3,  botao4;
    private PainelGBL painel1;
    private ButtonGroup radioGroup;
    private JPanel painel1_5, painel2, painel3;
    private JLabel label1, label2, label3, loading;
    private JTextField campo1, campo2;
    private JMenuBar barraMenu;
    private JMenu menuVelsaLor, menuAjuda, estiloGUI, ferramentas;
    /**
     * Built in the same order and length as look, so a menu item's index is also its index in look
     * and is the number saved to the config file.
     */
    private JRadioButtonMenuItem itensEstiloGUI[] = new JRadioButtonMenuItem[look.length];
    private JMenuItem sobre, ajuda, sair, atualizar;
    private JCheckBoxMenuItem clipBoard, everVisible;
    /**
     * Set to true only by createConfigFile when os.name contains windows, so it stays false until
     * closeApp has started writing the config.
     */
    private boolean wind = false;
    /**
     * True at rest; BotaoEnviar sets it false only when velsaLor throws and sets it back to true
     * in its finally block after reporting, so it is true again between clicks.
     */
    public static boolean isBroken = true;

    /**
     * Single entry point that builds and shows the window and starts the clipboard watcher; the
     * other instance methods rely on frame and the menu items that are created here.
     */
    public void initGUI() {
        this.GuiQL();
    }

    private void GuiQL() {
        try {
            // A FileNotFoundException leaves loaded false, so every config read below is skipped
            // and the checkbox and look-and-feel defaults are used instead.
            loaded = loadConfigFile();
        } catch (FileNotFoundException ex) {
            System.err.println("Erro, arquivo não encontrado.");
        }

        // The watcher runs this object's run method; it is started only after the frame and menu
        // items exist, because run reads clipBoard, campo1 and frame.
        vigiaCB = new Thread(this);
        //Cria thread.

        iconeFrame = new ImageIcon(getClass().getResource("logo.png"));
        //icone do frame

        frame = new JFrame("Quebra Link v " + VERSAO);
        frame.setIconImage(iconeFrame.getImage());
        // In this class the title-bar close only disposes the frame; settings are written only by
        // closeApp, reached from Escape and the Sair item.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setResizable(false);
        // Binds Escape anywhere in the focused window to the closeApp action registered just
        // below, so Escape saves settings and exits like the Sair item.
        frame.getRootPane().getInputMap(frame.getRootPane().WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeApp");
        frame.getRootPane().getActionMap().put("closeApp", new AbstractAction("closeApp") {

            public void actionPerformed(ActionEvent e) {
                closeApp();
            }
        });


        barraMenu = new JMenuBar();
        menuVelsaLor = new JMenu("VelsaLor");
        menuVelsaLor.setMnemonic('q');
        menuAjuda = new JMenu("Ajuda");
        menuAjuda.setMnemonic('a');
        ferramentas = new JMenu("Ferramentas");
        ferramentas.setMnemonic('f');


        sair = new JMenuItem("Sair");
        sair.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                closeApp();
            }
        });


        atualizar = new JMenuItem("Verificar atualizações");
        atualizar.setToolTipText("Verifica se existe uma versão mais recente do aplicativo");
        atualizar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // If checkVersion throws, isLatest keeps its initial true, so only the
                // connection-error dialog appears.
                boolean isLatest = true;
                try {
                    isLatest = UpdateCheck.checkVersion(VERSAO);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(frame, "Erro ao atualizar, verifique sua conexão com a internet.");
                }
                if (isLatest == false) {
                    JOptionPane.showMessageDialog(frame, "Parabéns, você possui a versão mais recente do Quebra Link", "Atualização", JOptionPane.PLAIN_MESSAGE);
                }
            }
        });

        sobre = new JMenuItem("Sobre");
        sobre.setToolTipText("Exibe informações sobre o software");
        // Each click creates a fresh modal About dialog through SobreGUI.
        sobre.addActionListener(new SobreGUI());
        ajuda = new JMenuItem("Ajuda online");
        ajuda.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                irURL("http://code.google.com/p/quebra-link/issues/entry");
            }
        });

        clipBoard = new JCheckBoxMenuItem("Capturar link");
        clipBoard.setToolTipText("Captura o link automaticamente ao você copiá-lo");
        try {
            if (loaded) {
                // The first value in the config file is the clipboard-capture flag; this read must
                // come before the always-on-top read because closeApp writes them in that order.
                boolean isSelected = datIn.readBoolean();
                clipBoard.setSelected(isSelected);
            }
        } catch (IOException ex) {
            Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
        }

        everVisible = new JCheckBoxMenuItem("Sempre visível");
        everVisible.setToolTipText("A janela fica sempre visível");

        try {
            if (loaded) {
                // The second stored boolean; always-on-top is applied here directly because the
                // action listener added below fires only on user clicks, not on setSelected.
                boolean isSelected = datIn.readBoolean();
                everVisible.setSelected(isSelected);
                if (isSelected) {
                    frame.setAlwaysOnTop(true);
                }
            }
        } catch (IOException ex) {

            Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Keeps the frame's always-on-top state in step with the checkbox each time the user
        // toggles it.
        everVisible.addActionListener(new ActionListener() {// adiciona no menu EverVisible

            public void actionPerformed(ActionEvent e) {
                if (everVisible.isSelected()) {
                    frame.setAlwaysOnTop(true);
                } else {
                    frame.setAlwaysOnTop(false);
                }
            }
        });

        everVisible.addItemListener(null);


        menuVelsaLor.add(atualizar);
        menuVelsaLor.add(sair);

        menuAjuda.add(ajuda);
        menuAjuda.add(sobre);

        ferramentas.add(clipBoard);
        ferramentas.add(everVisible);

        painel1 = new PainelGBL(2, 5, 2, 5);

        botao1 = new JButton("Quebrar Link");
        botao1.addActionListener(new BotaoEnviar());

        botao2 = new JButton("Limpar");
        botao2.addActionListener(new BotaoLimpar());

        botao3 = new JButton("Copiar");
        botao3.addActionListener(new BotaoCopiar());
        // Copy and Download start disabled; campo2's document listener enables them once the
        // output field receives text.
        botao3.setEnabled(false);

        botao4 = new JButton("Download");
        botao4.addActionListener(new Download());

        botao4.setEnabled(false);

        painel1.addComponent(botao1, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL);
        painel1.addComponent(botao2, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL);
        painel1.addComponent(botao3, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL);
        painel1.addComponent(botao4, 3, 0, 1, 1, GridBagConstraints.HORIZONTAL);

        painel1_5 = new JPanel(new BorderLayout());
        // Placing the button panel at North of a BorderLayout keeps it at its preferred height at
        // the top of the east side instead of stretching it over the window's height.
        painel1_5.add("North", painel1);
        frame.add("East", painel1_5);

//começa a criação do menu estiloGUI
        estiloGUI = new JMenu("Estilo da GUI");
        radioGroup = new ButtonGroup();
        // The ButtonGroup lets only one style item be selected, which SkinGUI and closeApp rely on
        // when they take the first selected index.
        for (int i = 0; i < look.length; i++) {
            itensEstiloGUI[i] = new JRadioButtonMenuItem(look[i].getName());
            itensEstiloGUI[i].addActionListener(new SkinGUI());
            estiloGUI.add(itensEstiloGUI[i]);
            radioGroup.add(itensEstiloGUI[i]);
        }
//finaliza a criação do menu,

        barraMenu.add(menuVelsaLor);
        barraMenu.add(ferramentas);
        barraMenu.add(estiloGUI);
        barraMenu.add(menuAjuda);

        frame.setJMenuBar(barraMenu);
        if (loaded) {
            try {
                // The stored string is the item index, e.g. "2" read back becomes 2, which selects
                // itensEstiloGUI[2] and applies look[2].
                int tmp = Integer.parseInt(readFile());
                itensEstiloGUI[tmp].setSelected(true);
                atualiza(tmp);
            } catch (IOException ex) {
                // On a read failure the first item is only marked selected; atualiza is not
                // called, so the current look-and-feel stays in use.
                itensEstiloGUI[0].setSelected(true);
                System.out.println("Erro ao ler o arquivo.");
                ex.printStackTrace();
            }
        } else {
            itensEstiloGUI[0].setSelected(true);
        }

        //inicio dos comandos do painel2
        painel2 = new JPanel();

        label1 = new JLabel("Insira o Link a ser quebrado");
        Font fonte = new Font("serif", Font.BOLD, 14);
        label1.setFont(fonte);
        label1.setHorizontalAlignment(SwingConstants.CENTER);

        label2 = new JLabel("Link Quebrado");
        label2.setFont(fonte);
        label2.setHorizontalAlignment(SwingConstants.CENTER);

        Icon img = new ImageIcon(getClass().getResource("img.png"));
        label3 = new JLabel("By Fulano");
        label3.setIcon(img);

        label3.setToolTipText("software developer");
        label3.setHorizontalAlignment(SwingConstants.CENTER);

        campo1 = new JTextField(20);
        campo1.addActionListener(new Quebrar());
        campo2 = new JTextField(20);
        // setText on campo2 fires a removal and then an insertion, so any non-empty result enables
        // both buttons through insertUpdate.
        campo2.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                botao3.setEnabled(true);
                botao4.setEnabled(true);
            }

            public void removeUpdate(DocumentEvent e) {
                String text = campo2.getText();

                // Buttons are disabled only when the field becomes fully empty; deleting part of
                // the text leaves them enabled.
                if (text.length() < 1) {
                    botao3.setEnabled(false);
                    botao4.setEnabled(false);
                }
            }

            // Plain text documents do not fire attribute changes, so nothing is needed here.
            public void changedUpdate(DocumentEvent e) {
            }
        });

        painel2.add(label1);
        painel2.add(campo1);
        painel2.add(label2);
        painel2.add(campo2);
        painel2.add(label3);
        frame.add("Center", painel2);

        //fim dos comandos do painel2.

        frame.setBounds(430, 250, 400, 300);
        frame.setVisible(true);

        vigiaCB.start();

        // All config reads are done by now, so the input stream is closed here; closeApp later
        // opens a new output stream for writing.
        closefiles();
    }

    private class BotaoEnviar implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The wait cursor covers the velsaLor call, which runs on the event thread, and is
            // reset after the output field is filled.
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            VelsaLor ql = new VelsaLor();
            String linkQuebrado = "";
            try {
                // velsaLor signals an unbreakable link by throwing
                // StringIndexOutOfBoundsException or NullPointerException. Both are turned into
                // the failure message below.
                linkQuebrado = ql.velsaLor(campo1.getText());
            } catch (StringIndexOutOfBoundsException ex) {
                // Both exception types produce the same failure text and clear isBroken, so the
                // finally block below handles either one the same way.
                linkQuebrado = "Desculpe o link não pode ser quebrado.";
                GUIVelsaLor.isBroken = false;
            } catch (NullPointerException ex) {
                linkQuebrado = "Desculpe o link não pode ser quebrado.";
                GUIVelsaLor.isBroken = false;
            } finally {
                // Shows the warning and sends the report only for a failed break, then restores
                // isBroken to true for the next click.
                if (GUIVelsaLor.isBroken == false) {
                    JOptionPane.showMessageDialog(frame, "O seu link não pode ser quebrado\n ele será enviado para analise", "Link não quebrado", JOptionPane.WARNING_MESSAGE);
                    // Reads campo1 before it is cleared further down, so the report carries the
                    // link the user actually entered.
                    sendReporting(campo1.getText());
                    GUIVelsaLor.isBroken = true;
                }
            }
            // Filling campo2 triggers its document listener, which enables Copy and Download.
            campo2.setText(linkQuebrado);
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // The entered link is saved in linkOrig before the input is cleared and focus goes
            // back to it for the next link.
            linkOrig = campo1.getText();
            campo1.setText("");
            campo1.requestFocus();
            cont++;
            /**
             * solicita ao garbage collector a limpeza da memória.
             */
            Runtime.getRuntime().gc();
        }
    }

    private class BotaoLimpar implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            campo1.setText("");
            campo2.setText("");
            campo1.requestFocus();
            cont = 3;
        }
    }

    private class BotaoCopiar implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            // JTextComponent.copy puts only the current selection on the clipboard, so everything
            // is selected first.
            campo2.selectAll();
            campo2.copy();
        }
    }

    private class Quebrar implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Pressing Enter in campo1 runs the same routine as the Quebrar Link button.
            BotaoEnviar enviar = new BotaoEnviar();
            enviar.actionPerformed(e);
        }
    }

    private class Download implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Opens the broken link in a browser; irURL does nothing when the field is empty or
            // the system is neither Linux nor Windows.
            irURL(campo2.getText());
        }
    }

    private class SkinGUI implements ActionListener { //aplica o estilo selecionado no menu.

        public void actionPerformed(ActionEvent evento) {
            // Because the radio group allows one selection, atualiza is normally called once, with
            // the index of the chosen item, which is also its index in look.
            for (int i = 0; i < itensEstiloGUI.length; i++) {
                if (itensEstiloGUI[i].isSelected()) {
                    atualiza(i);
                }
            }


        }
    }

    private void atualiza(int i) {
        try {
            // Changing the look-and-feel affects only components created afterwards, so
            // updateComponentTreeUI then refreshes the existing frame; any failure is logged and
            // the old look stays.
            UIManager.setLookAndFeel(look[i].getClassName());
            SwingUtilities.updateComponentTreeUI(frame); //atualiza a GUI de acordo com o lookAndFeel escolhido;
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public static void irURL(String url) {
        // Chooses the launcher from os.name in lower case, e.g. "Linux" becomes "linux" and takes
        // the first branch; other systems or an empty url do nothing.
        String text = System.getProperty("os.name");
        text = text.toLowerCase();

        if (text.contains("linux") && !url.equals("")) {
            try {
                // The array form of exec passes the url as one argument to firefox without
                // splitting it at spaces.
                Runtime.getRuntime().exec(new String[]{"firefox", url});
            } catch (IOException ex) {

                System.out.println("navegador não instalado");

            }

        } else if (text.contains("windows") && !url.equals("")) {
            try {
                // rundll32 with url.dll's FileProtocolHandler hands the url to the program Windows
                // has set for it.
                Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
            } catch (IOException ex) {
                System.out.println("Desculpe,falha na execução dessa função!");
            }
        }
    }

    public void changeGUI() {
        // Toggles the frame between shown and hidden; frameIsVisible reports the same state.
        if (frame.isVisible()) {
            frame.setVisible(false);
        } else {
            frame.setVisible(true);
        }
    }

    public boolean frameIsVisible() {
        if (frame.isVisible()) {
            return true;
        } else {
            return false;
        }
    }

    protected JFrame getFrame() {

        return frame;
    }

    class SobreGUI implements ActionListener { //chamarei aqui de NJanela

        public void actionPerformed(ActionEvent e) {
            // The dialog is modal, so setVisible(true) at the end blocks this handler until the
            // dialog is disposed by the Fechar button or closed.
            final JDialog NJanela = new JDialog(frame, "Sobre", true);
            final JLabel linkSite = new JLabel("Site do projeto");
            linkSite.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Turns the label red while the pointer is over it and black when it leaves, and a
            // click opens the project page through irURL.
            linkSite.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseEntered(MouseEvent e) {
                    linkSite.setForeground(Color.red);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    linkSite.setForeground(Color.BLACK);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    irURL("http://code.google.com/p/quebra-link/");
                }
            });

            NJanela.setResizable(false);
            JButton fechaSplash = new JButton("Fechar");
            fechaSplash.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    NJanela.dispose();
                }
            });

            JLabel label1 = new JLabel(new ImageIcon(getClass().getResource("Bola_corrente.png")));
            JPanel panelSplash = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 3));
            JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 4));
            centerPanel.add(label1);

            panelSplash.add(fechaSplash);
            panelSplash.add(new JLabel("                         "));
            panelSplash.add(linkSite);

            // Making Fechar the default button lets Enter close the dialog.
            NJanela.getRootPane().setDefaultButton(fechaSplash);

            NJanela.add(centerPanel);
            NJanela.add(panelSplash, BorderLayout.SOUTH);
            NJanela.add(centerPanel, BorderLayout.CENTER);
            // Places the dialog 30 pixels right of and 20 pixels below the main frame's top-left
            // corner.
            NJanela.setLocation(frame.getX() + 30, frame.getY() + 20);
            NJanela.setSize(350, 330);
            NJanela.setVisible(true);
        }
    } //finaliza SobreGUI

    /** 
     * 
     * methods to get the information on clipboard *
     */
    public static String getClipboard() throws UnsupportedFlavorException, IOException {
        // Returns null when the clipboard is empty or holds no plain-text flavor; getContents can
        // throw IllegalStateException while another program holds the clipboard, which run
        // catches.
        Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return (String) t.getTransferData(DataFlavor.stringFlavor);
        }
        return null;
    }

    //metodo para pegar do clipboard do tempo em tempo o link e copiá-lo no campo de texto do link a ser quebrado.
    public void run() {

        // Any exception caught below ends the inner loop; this outer loop restarts it, which also
        // resets olderClipBoard to null.
        while (true) {
            try {

                // Holds the last clipboard text seen, so the same link is not pasted into campo1
                // on every poll.
                String olderClipBoard = null;
                while (true) {
                    if (clipBoard.isSelected()) {
                        // Reads the clipboard once per poll, as it may change to non-text between reads.
                        String atual = getClipboard();
                        if (null != atual) {
                            if (atual.startsWith("http://") && (!atual.equalsIgnoreCase(olderClipBoard))) {
                                olderClipBoard = atual;
                                campo1.setText(atual);

                                // If the window already has focus the user is looking at it, so
                                // only the text is changed and the window is not raised.
                                if (frame.isFocused() == false) {
                                    //vai mudar para visivel apenas qndo o usuário não estiver olhando para o frame.
                                    //primeiro devemos verificar se o programa não está minimizado:
                                    if (frame.getState() == frame.ICONIFIED) {
                                        // A minimized frame is restored to its normal state first;
                                        // otherwise requestFocus and setVisible would not bring it
                                        // into view.
                                        frame.setExtendedState(frame.NORMAL);
                                    }
                                    frame.requestFocus();
                                    frame.setVisible(true); //coloca o programa em evidencia.
                                }
                            }
                        }
                        // Recorded even when atual is null, so copying a non-text item between two
                        // copies of the same link makes the second copy count as new.
                        olderClipBoard = atual;
                    } //if    
                    // The clipboard is polled every 700 ms, also while capture is off, so enabling
                    // it from the menu takes effect at the next poll.
                    Thread.sleep(700);
                } //while(true)
            }
            catch (UnsupportedFlavorException ex) {
                // The handlers for all four exception types only log, and the outer loop resumes
                // polling.
                Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalStateException ex) { //área de transferência ocupada por outro programa.
                Logger.getLogger(GUIVelsaLor.class.getName()).log(Level.SEVERE, null, ex);
            }
        } //while(true)
    } //run


    /**
     * Opening FileOutputStream empties an existing file, so the config is always rewritten from
     * scratch by closeApp.
     */
    private void createConfigFile() throws FileNotFoundException {
        String text = System.getProperty("os.name");
        text = text.toLowerCase();
        if (text.contains("linux")) {
            file = new File(".data.conf");
        } else if (text.contains("windows")) {
            wind = true;
            file = new File("data.conf");
        }

        fileOut = new FileOutputStream(file);
        datOut = new DataOutputStream(fileOut);
    }

    /**
     * Picks the same per-OS file name as createConfigFile, so settings written on exit are found
     * at the next start.
     */
    private boolean loadConfigFile() throws FileNotFoundException {
        String text = System.getProperty("os.name");
        text = text.toLowerCase();
        if (text.contains("linux")) {
            file = new File(".data.conf");
        } else if (text.contains("windows")) {
            file = new File("data.conf");
        }

        // Returns true only when the file exists; the stream stays open for GuiQL's reads, and the
        // constructor can still throw FileNotFoundException if the file cannot be opened.
        if (file.exists()) {


            fileIn = new FileInputStream(file);
            datIn = new DataInputStream(fileIn);

            return true;


        }
        return false;
    }

    private String readFile() throws IOException { //método que tem como papel ler os dados do arquivo.
        try {
            // Reads the string closeApp wrote with writeUTF; GuiQL calls this only when loaded is
            // true, so datIn is set by then.
            return datIn.readUTF();
        } catch (NullPointerException e) {

            return null;
        }

    }

    private void writeConfig(String data) throws IOException {

        datOut.writeChars(data);

    }

    /**
     * Each stream is closed only if it was opened; an IOException from the first close skips the
     * second and only prints a message.
     */
    private void closefiles() {
        try {
            if (datIn != null) {
                datIn.close();
            }
            if (datOut != null) {
                datOut.close();
            }
        } catch (IOException e) {
            System.err.println("Erro ao fechar o arquivo");

        }
    }

    public void closeApp() { //sair do app, salva a configuração da máquina (estilo escolhido...)

        try {
            // Writes the clipboard flag, the always-on-top flag and the style index in the order
            // GuiQL reads them back; createConfigFile must run first to open datOut.
            createConfigFile();
            if (clipBoard.isSelected()) {
                datOut.writeBoolean(clipBoard.isSelected());
            } else {
                datOut.writeBoolean(false);
            }
            if (everVisible.isSelected()) {
                datOut.writeBoolean(everVisible.isSelected());
            } else {
                datOut.writeBoolean(false);
            }

            // Only the first selected item is written; with the radio group there is exactly one.
            for (int i = 0; i < itensEstiloGUI.length; i++) {
                if (itensEstiloGUI[i].isSelected()) {
                    datOut.writeUTF(String.valueOf(i));
                    break;
                }
            }
        } catch (IOException ex) {
            System.err.println("Erro ao criar arquivo de configuração.");
        } finally {
            // Closing here flushes the written bytes to the file before the process exits.
            closefiles();
        }

        // Ends the JVM, which also stops the clipboard watcher thread; its loop never ends on its
        // own.
        System.exit(0);
        try {
            createConfigFile();
            if (clipBoard.isSelected()) {
                datOut.writeBoolean(clipBoard.isSelected());
            } else {
                datOut.writeBoolean(false);
            }
            if (everVisible.isSelected()) {
                datOut.writeBoolean(everVisible.isSelected());
            } else {
                datOut.writeBoolean(false);
            }

            for (int i = 0; i < itensEstiloGUI.length; i++) {
                if (itensEstiloGUI[i].isSelected()) {
                    datOut.writeUTF(String.valueOf(i));
                    break;
                }
            }
        } catch (IOException ex) {
            System.err.println("Erro ao criar arquivo de configuração.");
        } finally {
            closefiles();
            if (wind) {//altera o atributo de oculto do arquivo apenas no windows.
                try {
                    Runtime.getRuntime().exec("attrib -h data.conf");
                } catch (IOException ex) {
                    System.err.println("Erro ao deixar arquivo oculto.");
                }
            }
        }
        System.exit(0);


    } //sair

    /**
     * cria uma thread que envia o relato do link que não pôde ser quebrado
     */
    private void sendReporting(String link) {
        // The report runs on its own thread, so the network calls do not block the event thread
        // that triggered it.
        class Re implements Runnable {

            String link;

            Re(String link) {
                this.link = link;
            }

            public void run() {
                try {
                    // Updates the outer object's linkOrig from the background thread with the
                    // reported link.
                    linkOrig = link;
                    UpdateCheck.checkVersion(link, VERSAO);

                    // The local host name serves as the sender and also appears in the subject
                    // together with VERSAO.
                    String origem = InetAddress.getLocalHost().getHostName();
                    String destino = "relatorios@mail.example";
                    String assunto = "Link quebrado de " + InetAddress.getLocalHost().getHostName() + " versão: " + VERSAO;
                    String menssagem = link;

                    mail = new SendMail();
                    // A new SendMail is stored in the shared mail field each time; an IOException
                    // from the update check or the mail call is only logged.
                    mail.sendMail(origem, destino, assunto, menssagem);


                } catch (IOException ex) {
                    Logger.getLogger(VelsaLor.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Re relato = new Re(link);
        // A new thread is started for each failed link, so several reports can be in flight at
        // once.
        Thread thread = new Thread(relato);
        thread.start();
    }
}//GUIVelsaLor
