/*
 * Sends one plain-text email through an SMTP server that needs a login and uses STARTTLS. The
 * server host, port, user and password come from ConnectionClass.settings(). Success is reported
 * as a boolean rather than thrown.
 */
package com.example.SocietyMgmtSystemApp;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

public class GEmailSender {

    public boolean sendEmail(String toEmail, String from, String subject, String body) {
        Properties properties = new Properties();
        properties.put("mail.smtp.auth", true);
        properties.put("mail.smtp.starttls.enable", true);
        // These settings are read once here and also captured by the authenticator below, which
        // supplies mail.user and mail.password when the session asks for credentials.
        Properties settings = ConnectionClass.settings();
        properties.put("mail.smtp.port", settings.getProperty("mail.smtp.port"));
        properties.put("mail.smtp.host", settings.getProperty("mail.smtp.host"));

        Session session = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(settings.getProperty("mail.user"), settings.getProperty("mail.password"));
            }
        });

        // Cleared only if building or sending the message throws; a bad address, refused login or
        // network error is printed and turned into false.
        boolean emailSend = true;

        try {
            Message message = new MimeMessage(session);
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
            message.setFrom(new InternetAddress(from));
            message.setSubject(subject);
            message.setText(body);

            Transport.send(message);
        } catch (Exception ex) {
            emailSend = false;
            ex.printStackTrace();
        }

        return emailSend;
    }
}
