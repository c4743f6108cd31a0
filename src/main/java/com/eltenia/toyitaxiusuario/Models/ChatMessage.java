package com.eltenia.toyitaxiusuario.Models;

/**
 * One message under Chats/<ride>. The database listing fills the fields by name, so it needs the
 * empty constructor.
 */
public class ChatMessage {

    private String message;
    private String user;
    private long time;

    public ChatMessage() {
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
    }

    public long getTime() {
        return time;
    }
}
