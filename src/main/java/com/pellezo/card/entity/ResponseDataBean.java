package com.pellezo.card.entity;

/** The server's reply to a message request: status (0 = done), message, result, and a card. */
public class ResponseDataBean {
    private int status;
    private String message;
    private String result;
    public Card card;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
}
