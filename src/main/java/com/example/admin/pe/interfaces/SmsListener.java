/*
 * A single callback that receives the text of a received message.
 */
package com.example.admin.pe.interfaces;

public interface SmsListener {
    public void messageReceived(String messageText);
}
