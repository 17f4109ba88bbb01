// Stand-in for Applozic (sign-in and chat service): the chat screen, a plain screen naming the contacts.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicommons.people.contact.Contact;

/** The chat screen: a title "Chat" and the known contacts, one a line. */
public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder objText = new StringBuilder("Chat");
        for (Contact objContact : new AppContactService(this).getAll()) {
            objText.append('\n').append(objContact.getFullName());
        }
        TextView txtChat = new TextView(this);
        txtChat.setText(objText);
        txtChat.setPadding(32, 32, 32, 32);
        setContentView(txtChat);
    }
}
