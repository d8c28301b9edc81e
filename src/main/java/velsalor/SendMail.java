/*
 * Builds one MIME message from the four strings and hands it to Transport.send, with the session
 * settings read from the system properties at the moment of the call. Properties set before
 * sendMail, as the tests set the SMTP host and port, therefore take effect without any further
 * setup.
 */
package velsalor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain text e-mail through the server that mail.smtp.host and mail.smtp.port name.
 */
class SendMail {

    public void sendMail(String origem, String destino, String assunto, String menssagem) {
        try {
            // A new Session per call, so changes to the system properties between two sends are
            // picked up.
            MimeMessage email = new MimeMessage(Session.getInstance(System.getProperties()));
            email.setFrom(new InternetAddress(origem));
            email.setRecipient(Message.RecipientType.TO, new InternetAddress(destino));
            email.setSubject(assunto);
            email.setText(menssagem);
            Transport.send(email);
        } catch (MessagingException ex) {
            Logger.getLogger(SendMail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
