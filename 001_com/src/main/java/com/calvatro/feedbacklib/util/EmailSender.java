/*
 * Builds and sends one plain-text SMTP mail, with calls in a fixed order. setProperties must come
 * first, since it creates the session and the empty message that the other methods fill and send.
 * setMessage and setReceiver then set the sender, subject, body and To list. sendEmail opens an
 * SMTP transport from the same session, logs in, sends to every recipient on the message and
 * closes the transport.
 */
package com.calvatro.feedbacklib.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail over SMTP with authentication, using STARTTLS when the server offers
 * it.
 */
public class EmailSender {

    private Session mSession;
    private MimeMessage mMessage;

    public void setProperties(String host, String port) {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", host);
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        // Each call makes a new session and a new empty message, so calling setProperties again
        // drops any sender, subject, body and recipients set before.
        mSession = Session.getInstance(properties);
        mMessage = new MimeMessage(mSession);
    }

    public void setMessage(String from, String subject, String body) throws MessagingException {
        mMessage.setFrom(new InternetAddress(from));
        mMessage.setSubject(subject);
        mMessage.setText(body);
    }

    public void setReceiver(String[] to) throws MessagingException {
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            addresses[i] = new InternetAddress(to[i]);
        }
        mMessage.setRecipients(Message.RecipientType.TO, addresses);
    }

    public void sendEmail(String host, int port, String user, String password, TransportListener listener)
            throws MessagingException {
        // The host and port passed here are the ones used to connect; the ones put in the
        // properties only act as the session's defaults.
        Transport transport = mSession.getTransport("smtp");
        transport.addTransportListener(listener);
        transport.connect(host, port, user, password);
        try {
            transport.sendMessage(mMessage, mMessage.getAllRecipients());
        } finally {
            transport.close();
        }
    }
}
