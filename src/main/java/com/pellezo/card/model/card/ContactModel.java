package com.pellezo.card.model.card;

/** A card and the phone contact (raw contact id) it is saved as or matched to. */
public class ContactModel {
    private String cardId;
    private String rawContactId;
    /** the contact's phone numbers and e-mails, as read from the phone */
    private String phone;
    private String email;

    public ContactModel(String cardId, String rawContactId) {
        this.cardId = cardId;
        this.rawContactId = rawContactId;
    }

    public String getCardId() { return cardId; }
    public String getRawContactId() { return rawContactId; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
}
