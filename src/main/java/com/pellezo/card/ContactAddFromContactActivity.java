package com.pellezo.card;

import com.pellezo.card.activity.newpeople.NewPeopleActivity;

/**
 * "See who is in" (from my contacts page): the lead tab's new-people list of the phone's contacts
 * who use the app, to add, with the entry to invite the others.
 */
public class ContactAddFromContactActivity extends NewPeopleActivity {
}
