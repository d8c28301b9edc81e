/*
 * Lays components out on a GridBagLayout panel where each add call gives row, column, span and
 * fill, and every component gets the margins fixed in the constructor.
 */
package velsalor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Panel with a GridBagLayout that gives every added component the same insets.
 */
class PainelGBL extends JPanel {

    /**
     * Set once in the constructor and given to every later addComponent call, so all cells share
     * the same spacing.
     */
    private Insets margens;

    PainelGBL(int topo, int esquerda, int base, int direita) {
        super(new GridBagLayout());
        margens = new Insets(topo, esquerda, base, direita);
    }

    /**
     * Weights and anchor keep their GridBagConstraints defaults, so extra panel space is not
     * handed to any cell; largura and altura are cell spans, not pixels.
     */
    void addComponent(Component componente, int linha, int coluna, int largura, int altura, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = linha;
        c.gridx = coluna;
        c.gridwidth = largura;
        c.gridheight = altura;
        c.fill = fill;
        c.insets = margens;
        add(componente, c);
    }
}
