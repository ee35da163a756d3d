package com.pellezo.card.model.socket;

/** A message of the real-time channel (Gson from its JSON: action, from, to, body). */
public class SocketModel {
    private String action;
    private String from;
    private String to;
    /** a JSON object as text */
    private String body;

    public String getAction() { return action; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getBody() { return body; }
}
