// Stand-in for Applozic (sign-in and chat service): keeps the chat contacts in memory.
package com.applozic.mobicomkit.contact;

import android.content.Context;

import com.applozic.mobicommons.people.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The chat contact list, one entry per user id, for this process. */
public class AppContactService {

    private static final Map<String, Contact> mapContacts = new LinkedHashMap<>();

    public AppContactService(Context context) {
    }

    /** Adds the contacts; one with a known user id replaces the old entry. */
    public void addAll(List<Contact> contacts) {
        synchronized (mapContacts) {
            for (Contact objContact : contacts) {
                mapContacts.put(objContact.getUserId(), objContact);
            }
        }
    }

    public List<Contact> getAll() {
        synchronized (mapContacts) {
            return new ArrayList<>(mapContacts.values());
        }
    }
}
