/*
 * Mutable holder for one chat message: its text, sender and receiver, two time strings, a read
 * flag, an own-message flag and an optional media file string.
 */
package com.example.admin.pe.models;

public class ChatMessage {

    public String body;
    public boolean isMine;     // Did I send the message.
    public boolean isRead;
    public String sender;      // Nickname of sender.
    public String DateTime;
    public String receiver;
    public String TimeStamp;
    public boolean isMediaAttach;
    public String MediaFile;
    public String senderName;

    /**
     * receiver and senderName are not set here, so they stay null.
     */
    public ChatMessage(String sender, String body, String DateTime, String TimeStamp, boolean isMine, boolean isMediaAttach, String MediaFIle, boolean isRead) {
        super();
        this.body = body;
        this.isMine = isMine;
        this.sender = sender;
        this.DateTime = DateTime;
        this.TimeStamp = TimeStamp;
        this.isMediaAttach = isMediaAttach;
        this.MediaFile = MediaFIle;
        this.isRead = isRead;
    }

    public ChatMessage() {
    }

    /**
     * Copies only body, isMine, sender, DateTime and receiver, so TimeStamp, the media fields,
     * isRead and senderName keep their defaults of null or false.
     */
    public ChatMessage(ChatMessage obj){
        super();
        this.body = obj.body;
        this.isMine = obj.isMine;
        this.sender = obj.sender;
        this.DateTime = obj.DateTime;
        this.receiver = obj.receiver;
    }

    /**
     * Returns a new instance with every field copied except TimeStamp and senderName. Unlike the
     * copy constructor, it carries over the media fields and the read state.
     */
    public ChatMessage getObj(){
        ChatMessage obj = new ChatMessage();
        obj.body = this.body;
        obj.isMine = this.isMine;
        obj.sender = this.sender;
        obj.DateTime = this.DateTime;
        obj.receiver = this.receiver;
        obj.isMediaAttach = this.isMediaAttach;
        obj.MediaFile = this.MediaFile;
        obj.isRead = this.isRead;

        return obj;
    }
}
