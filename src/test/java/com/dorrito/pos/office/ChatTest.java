/*
 * Checks, for each of three roles, that login starts the role's chat init service and that the
 * service signs in under the expected chat id and loads the server's contacts. It then checks that
 * the communication tile opens a conversation screen showing them. chat holds the shared steps,
 * and each test supplies only the credentials, the service class and the chat id.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.dorrito.pos.office.agent.service.AgentApplozicInitService;
import com.dorrito.pos.office.pos.service.PosApplozicInitService;
import com.dorrito.pos.office.service.ApplozicInitService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** After login the role's chat init service signs in to chat with the server's contacts; the chat tile opens them. */
public class ChatTest extends AppTest {

    private static void chat(String strEmail, String strPassword, Class<? extends Service> objService, String strChatId) throws Exception {
        // A contact named anew on the server for this login, so it can only come from this load.
        String strContact = "Beth for " + strChatId;
        server.find("users", "id", 4).put("name", strContact);
        Activity objHome = login(strEmail, strPassword);
        // The next started service is taken to be the one login launched and must match the role's
        // class; the test then creates it and sends it one start command itself.
        Intent objIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(objService.getName(), objIntent.getComponent().getClassName());
        Robolectric.buildService(objService, objIntent).create().startCommand(0, 1);
        MobiComUserPreference objChatUser = MobiComUserPreference.getInstance(RuntimeEnvironment.getApplication());
        // Waits for a stored contact whose full name is the renamed one, then checks the chat user
        // id, for example office-1 for the office login.
        idleUntil(() -> new AppContactService(RuntimeEnvironment.getApplication()).getAll().stream().anyMatch(c -> strContact.equals(c.getFullName())));
        assertEquals(strChatId, objChatUser.getString("user_id"));

        click(objHome, R.id.linear_layout_communication);
        Activity objChat = next(objHome);
        assertTrue(objChat instanceof ConversationActivity);
        // The first child of the content view must be a TextView whose text names the renamed
        // contact.
        assertTrue(((TextView) ((ViewGroup) objChat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().contains(strContact));
    }

    @Test
    public void officeStaffChat() throws Exception {
        chat("office@dorrito.example", "office123", ApplozicInitService.class, "office-1");
    }

    @Test
    public void agentChat() throws Exception {
        chat("agent@dorrito.example", "agent123", AgentApplozicInitService.class, "agent-2");
    }

    @Test
    public void conductorChat() throws Exception {
        chat("conductor@dorrito.example", "conductor123", PosApplozicInitService.class, "conductor-3");
    }
}
