/*
 * Tests the messaging screens (Bulletin, Message, Inbox, Letter and SendToList), the inbox row
 * adapter and the error report against the service. Most tests first file messages through
 * SendMessage, then sign in, open an activity and wait with until for its data to load. They then
 * press buttons and read the service's state back. GetMessages is read through messages, which
 * cuts its answer into records and fields. The string "null" from GetMessages stands for an empty
 * box, and messages would turn it into a single one-field record.
 */
package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessagingTest extends AppTest {

    private static void send(String to, String from, String title, String message) {
        // SendMessage answers "True" on success; asserting this makes a test stop at the seeding
        // step if seeding fails.
        assertEquals("True", call("SendMessage", "toID", to, "fromID", from, "title", title, "message", message));
    }

    /** The messages of an account as GetMessages gives them, each as its fields. */
    private static String[][] messages(String account) {
        // Both split patterns are regular expressions whose dots match any character. The tests
        // read field 0 as the message ID, 1 as the title, 2 as the value GetMessage returns
        // between sender and title, and 3 as the sender; field 5 turns to "1" after a reply.
        String[] records = call("GetMessages", "accountID", account).split("##..#..##");
        String[][] fields = new String[records.length][];
        for (int i = 0; i < records.length; i++) {
            fields[i] = records[i].split("\\|\\|..\\|..\\|\\|");
        }
        return fields;
    }

    @Test
    public void bulletinShowsTheUnreadCountAndOpensEachPart() throws Exception {
        send("bob", "Support", "Welcome", "Hello");
        send("bob", "alice", "Hi", "Hello bob");
        account("bob");
        Bulletin bulletin = Robolectric.setupActivity(Bulletin.class);
        // Both seeded messages are unread, so the label reads "Inbox (2)".
        until(() -> "Inbox (2)".equals(text(bulletin, R.id.txtInbox)));
        assertNotNull(((TextView) bulletin.findViewById(R.id.txtInbox)).getTypeface());

        bulletin.findViewById(R.id.txtSupport).performClick();
        // Support is opened directly as a Message screen addressed to "Support", while new message
        // and inbox are started for a result.
        Intent support = shadowOf(bulletin).getNextStartedActivity();
        assertEquals(Message.class.getName(), support.getComponent().getClassName());
        assertEquals("Support", support.getStringExtra("sendTo"));
        bulletin.findViewById(R.id.txtNewMsg).performClick();
        assertEquals(SendToList.class.getName(), shadowOf(bulletin).getNextStartedActivityForResult().intent.getComponent().getClassName());
        bulletin.findViewById(R.id.txtInbox).performClick();
        Intent inbox = shadowOf(bulletin).getNextStartedActivityForResult().intent;
        assertEquals(Inbox.class.getName(), inbox.getComponent().getClassName());

        // Reading message 1 with doUpdate 1 marks it read, and returning from the inbox makes the
        // bulletin count again, giving "Inbox (1)".
        call("GetMessage", "accountID", "bob", "messageID", 1, "doUpdate", 1);
        shadowOf(bulletin).receiveResult(inbox, Activity.RESULT_CANCELED, null);
        until(() -> "Inbox (1)".equals(text(bulletin, R.id.txtInbox)));

        shadowOf(bulletin).clickMenuItem(R.id.messaging_help);
        assertEquals("How To Use Messaging", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void messageSupportSendsAndAnEmptyMessageIsRefused() throws Exception {
        account("bob");
        // The "Support" address is shown as "Support Team", and LinearLayout03 is hidden for it.
        Message message = Robolectric.buildActivity(Message.class, new Intent().putExtra("sendTo", "Support")).setup().get();
        assertEquals("To: Support Team", text(message, R.id.tvPageTo));
        assertEquals(View.GONE, message.findViewById(R.id.LinearLayout03).getVisibility());

        // With no text typed, sending gives an error toast and nothing reaches Support's box,
        // which still answers "null".
        message.findViewById(R.id.btnSendMessage).performClick();
        toast("Message Error: ");
        assertEquals("null", call("GetMessages", "accountID", "Support"));

        ((EditText) message.findViewById(R.id.etMessage)).setText("The slider is stuck");
        message.findViewById(R.id.btnSendMessage).performClick();
        toast("Message Sent");
        assertEquals(View.GONE, message.findViewById(R.id.LinearLayout02).getVisibility());
        // With no title typed, the message is stored as "(No Subject)", from bob, with fields 4
        // and 5 both "0".
        String[] sent = messages("Support")[0];
        assertEquals(Arrays.asList("(No Subject)", "bob", "0", "0"), Arrays.asList(sent[1], sent[3], sent[4], sent[5]));
        // GetMessage joins sender, field 2, title and body with "||~~|~~||", a string that the
        // field pattern in messages also matches.
        assertEquals("bob||~~|~~||" + sent[2] + "||~~|~~||(No Subject)||~~|~~||The slider is stuck",
            call("GetMessage", "accountID", "Support", "messageID", sent[0], "doUpdate", 0));

        // to a user: the screen shows the user's picture
        upload("alice", R.id.radio_female, R.id.radio_25);
        account("bob");
        Message toAlice = Robolectric.buildActivity(Message.class, new Intent().putExtra("sendTo", "alice")).setup().get();
        // The picture of a user addressee is loaded after the screen opens, hence the wait for a
        // bitmap 60 pixels wide.
        ImageView picture = toAlice.findViewById(R.id.ivPageTo);
        until(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 60);
    }

    @Test
    public void inboxListsMessagesNewestFirstAndRefreshesAfterReading() throws Exception {
        send("bob", "Support", "Welcome", "Hello");
        send("bob", "alice", "Hi", "Hello bob");
        account("bob");
        Inbox inbox = Robolectric.setupActivity(Inbox.class);
        ListView list = inbox.getListView();
        // The two seeded messages give two rows, and the newest, alice's "Hi", comes first.
        until(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Title: Hi", ((TextView) newest.findViewById(R.id.toptext)).getText().toString());
        // A sender other than Support is shown as "User", and an unread row gets the amber
        // background.
        assertEquals("From: User", ((TextView) newest.findViewById(R.id.bottomfrom)).getText().toString());
        assertEquals(Color.argb(90, 240, 190, 0), ((ColorDrawable) newest.findViewById(R.id.llInboxItem).getBackground()).getColor());

        list.performItemClick(newest, 0, 0);
        Intent read = shadowOf(inbox).getNextStartedActivityForResult().intent;
        assertEquals(Letter.class.getName(), read.getComponent().getClassName());
        // Message IDs follow sending order, so the second message sent has ID "2".
        assertEquals("2", read.getStringExtra("messageID"));
        // Opening the Letter with the same intent marks message 2 read.
        Letter letter = Robolectric.buildActivity(Letter.class, read).setup().get();
        until(() -> "Title: Hi".equals(text(letter, R.id.txtMessageTitle)));

        shadowOf(inbox).receiveResult(read, Activity.RESULT_CANCELED, null);
        // The returned result makes the inbox reload behind a dialog; once that dialog closes, the
        // read row is transparent.
        until(() -> list.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        View reread = list.getAdapter().getView(0, null, list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) reread.findViewById(R.id.llInboxItem).getBackground()).getColor());
    }

    @Test
    public void letterShowsTheMessageMarksItReadRepliesAndDeletes() throws Exception {
        send("bob", "alice", "Hi", "Hello bob");
        account("bob");
        Letter letter = Robolectric.buildActivity(Letter.class, new Intent().putExtra("messageID", "1")).setup().get();
        // The reply area stays hidden until Reply is pressed, and opening the letter sets bob's
        // unread count to zero.
        assertEquals(View.GONE, letter.findViewById(R.id.LinearLayout02).getVisibility());
        assertEquals(View.VISIBLE, letter.findViewById(R.id.LinearLayout03).getVisibility());
        until(() -> "From: User".equals(text(letter, R.id.txtMessageFrom)));
        assertEquals("\nHello bob", text(letter, R.id.txtMessageDetail));
        assertEquals("0", call("GetUnreadMessageCount", "accountID", "bob"));

        letter.findViewById(R.id.btnReply).performClick();
        assertEquals(View.VISIBLE, letter.findViewById(R.id.LinearLayout02).getVisibility());
        EditText answer = letter.findViewById(R.id.etMessage);
        // Reply fills the answer box with a quoted copy of the original, which is kept when the
        // user's text replaces it here.
        assertTrue(answer.getText().toString().contains("----- Original Message ("));
        answer.setText("Hello alice");
        letter.findViewById(R.id.btnSendMessage).performClick();
        toast("Message Sent");
        // Replying sets the replied field of the original to "1" and sends alice an untitled
        // message from bob.
        assertEquals("1", messages("bob")[0][5]);
        String[] reply = messages("alice")[0];
        assertEquals(Arrays.asList("(No Subject)", "bob"), Arrays.asList(reply[1], reply[3]));

        letter.findViewById(R.id.btnDelete).performClick();
        toast("Message Deleted");
        // Deleting closes the letter and empties bob's box, which then answers "null".
        assertTrue(letter.isFinishing());
        assertEquals("null", call("GetMessages", "accountID", "bob"));
    }

    @Test
    public void letterWithoutTheDeviceIdSaysTheMessageFailedAndStillDeletes() throws Exception {
        send("bob", "alice", "Hi", "Hello bob");
        account("9774d56d682e549c"); // the id many devices share: the app then reads the phone's ids, here not allowed
        // With phone-state access denied, the letter cannot load and shows "Message Download
        // Failed", yet its delete button still removes message 1 from bob's box.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Letter letter = Robolectric.buildActivity(Letter.class, new Intent().putExtra("messageID", "1")).setup().get();
        toast("Message Download Failed");
        letter.findViewById(R.id.btnDeletex).performClick();
        toast("Message Deleted");
        assertTrue(letter.isFinishing());
        assertEquals("null", call("GetMessages", "accountID", "bob"));
    }

    @Test
    public void newMessageGoesToADoubleMatchOnlyOnAPaidAccount() throws Exception {
        call("MatchMe", "accountID", "bob", "matchID", "alice");
        call("MatchMe", "accountID", "alice", "matchID", "bob");
        // Only bob and alice ask each other, so alice is the only double match; carl's one-sided
        // request is left out of the list.
        call("MatchMe", "accountID", "bob", "matchID", "carl");
        account("bob");
        SendToList list = Robolectric.setupActivity(SendToList.class);
        GridView grid = list.findViewById(R.id.grdListMatch);
        until(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("alice"), Arrays.asList(list.strArry));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Dialog match = ShadowDialog.getLatestDialog();
        assertEquals("Double Match #1", shadowOf(match).getTitle().toString());
        match.findViewById(R.id.btnCustom).performClick();
        // On a free account, the dialog's button gives the upgrade toast and starts no activity.
        assertEquals("Please upgrade to 'Speed Grading Pro' to message matches.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // FirstScreen copies the account level into the "speedG" preferences under "APP". The same
        // dialog, pressed again after that, opens Message addressed to alice, which shows the
        // level is read at click time.
        service.setLevel("bob", "PAID");
        FirstScreen start = Robolectric.setupActivity(FirstScreen.class);
        until(() -> "PAID".equals(start.getSharedPreferences("speedG", 0).getString("APP", "")));
        match.findViewById(R.id.btnCustom).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(Message.class.getName(), write.getComponent().getClassName());
        assertEquals("alice", write.getStringExtra("sendTo"));

        account("carl"); // no double match: an empty grid
        SendToList none = Robolectric.setupActivity(SendToList.class);
        GridView empty = none.findViewById(R.id.grdListMatch);
        until(() -> empty.getAdapter() != null);
        // carl has no double match, so the grid gets an adapter with zero rows.
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void errorReportReachesSupport() {
        // The report is sent from off the UI thread; it arrives in Support's box titled "Auto
        // Error", from bob, with field 4 "0".
        offUiThread(() -> {
            new MyError().Send("java.lang.NullPointerException", "bob");
            return null;
        });
        String[] report = messages("Support")[0];
        assertEquals(Arrays.asList("Auto Error", "bob", "0"), Arrays.asList(report[1], report[3], report[4]));
    }

    @Test
    public void inboxRowsTellUnreadReadAndRepliedApart() {
        // Each pair sets the read and replied flags, giving rows for unread, read and replied. The
        // first row's sender is Support and the other two are from alice.
        String[][] states = {{"0", "0"}, {"1", "0"}, {"1", "1"}};
        ArrayList<PM> pms = new ArrayList<PM>();
        for (String[] state : states) {
            PM pm = new PM();
            pm.setPMTitle("t");
            pm.setPMDate("d");
            pm.setPMFrom(pms.isEmpty() ? "Support" : "alice");
            pm.setPMID(String.valueOf(pms.size()));
            pm.setPMRead(state[0]);
            pm.setPMReplied(state[1]);
            pms.add(pm);
        }
        PMAdapter adapter = new PMAdapter(RuntimeEnvironment.getApplication(), R.layout.inboxlist, pms);
        int[] icons = {R.drawable.unread, R.drawable.read, R.drawable.replied};
        int[] backgrounds = {Color.argb(90, 240, 190, 0), Color.TRANSPARENT, Color.TRANSPARENT};
        String[] senders = {"From: Support", "From: User", "From: User"};
        // For each row, the icon follows the state, only the unread row is amber, alice shows as
        // "User", and the hidden ID text holds the position set above.
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
            assertEquals(backgrounds[i], ((ColorDrawable) row.findViewById(R.id.llInboxItem).getBackground()).getColor());
            assertEquals(senders[i], ((TextView) row.findViewById(R.id.bottomfrom)).getText().toString());
            assertEquals(String.valueOf(i), ((TextView) row.findViewById(R.id.txtMessageID)).getText().toString());
        }
    }
}
