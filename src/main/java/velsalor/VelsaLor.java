/*
 * Starts the window and holds the rule that turns a protected link into the real one, reading it
 * forward or reversing it.
 */
package velsalor;

/**
 * Starts Quebra Link and breaks protected links.
 */
public class VelsaLor {

    public static void main(String[] args) {
        new GUIVelsaLor().initGUI();
    }

    /**
     * Returns the real link hidden in a protected one: the next http:// after the first character,
     * or the link written backwards up to //:ptth. Any other text throws
     * StringIndexOutOfBoundsException.
     */
    public String velsaLor(String link) {
        int fim = link.indexOf("//:ptth");
        if (fim < 0) {
            return link.substring(link.indexOf("http://", 1));
        }
        // The reversed link starts just after the last = or ? before it, or at the start.
        int inicio = Math.max(link.lastIndexOf('=', fim), link.lastIndexOf('?', fim)) + 1;
        return new StringBuilder(link.substring(inicio, fim + 7)).reverse().toString();
    }
}
