/*
 * Fetches the latest version with one HTTP GET and compares it to the running version. Both public
 * methods go through ultimaVersao, which builds the query and reads the first answer line. The
 * two-argument form only returns the comparison. The one-argument form also shows a modal dialog,
 * so it must run where blocking on a dialog is acceptable.
 */
package velsalor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JOptionPane;

/**
 * Asks the update server for the latest version. The address is the system property
 * velsalor.update.
 */
class UpdateCheck {

    /**
     * Sends link and versao to the update server and returns true when its latest version differs
     * from versao. Shows nothing, since the report thread calls it too.
     */
    static boolean checkVersion(String link, String versao) throws IOException {
        // An empty answer makes readLine return null, and equals(null) is false, so that case also
        // counts as a different version.
        return !versao.equals(ultimaVersao(link, versao));
    }

    /**
     * Same request with an empty link. When a newer version is out, tells the user where to get it.
     */
    static boolean checkVersion(String versao) throws IOException {
        String ultima = ultimaVersao("", versao);
        if (versao.equals(ultima)) {
            return false;
        }
        // Modal, so the call returns true only after the user closes the message.
        JOptionPane.showMessageDialog(null, "A versão " + ultima + " do Quebra Link está disponível em http://code.google.com/p/quebra-link/", "Atualização", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    // The first line of the server's answer is the latest version.
    private static String ultimaVersao(String link, String versao) throws IOException {
        // Both values are URL-encoded, so a link holding &, =, spaces or non-ASCII text stays one
        // parameter, for example d=ã b arrives decoded intact.
        URL url = new URL(System.getProperty("velsalor.update", "http://localhost:8099/versao.txt")
                + "?link=" + URLEncoder.encode(link, "UTF-8") + "&versao=" + URLEncoder.encode(versao, "UTF-8"));
        // openStream throws IOException when nothing answers; it propagates to the caller of
        // checkVersion.
        BufferedReader resposta = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        try {
            return resposta.readLine();
        } finally {
            // Closed in finally, so the connection is released even when readLine fails.
            resposta.close();
        }
    }
}
