/*
 * Runs the app under Robolectric with native graphics against GraphServer, most tests through a
 * Device just as Start does. signedIn starts the app and taps Log In, after which a quiz is open
 * with its pictures loaded. The tests then check the application's chosen person and question, the
 * quiz rows, Main's alerts and toasts, and whether Main has finished. newProcess runs before each
 * test, and the last test uses OptionsAdapter directly in a ListView.
 */
package net.garbetro.facequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import graph.GraphServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garbetro.android.facequiz.drawable.RuledPaper;
import net.garbetro.android.stickynote.StickyNote;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each thing the app does, through the app as the start runs it, on the sample Graph data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceQuizTest {
    private static final File SAMPLE = new File("stubs/graph/data");

    /**
     * A fresh empty folder for each test; serving it makes the /me/home request fail, as the
     * feed-error test expects.
     */
    @Rule
    public TemporaryFolder mEmpty = new TemporaryFolder();

    /** Each test is a new start of the app's process: no sign-in listeners of earlier tests. */
    @Before
    public void newProcess() throws Exception {
        // The field is private and has no method to clear it, so it is opened by reflection; its
        // static list would otherwise keep LoginButton listeners from an earlier test's Main.
        Field lListeners = SessionEvents.class.getDeclaredField("mAuthListeners");
        lListeners.setAccessible(true);
        ((List<?>) lListeners.get(null)).clear();
    }

    private static FacebookApplication app() {
        return (FacebookApplication) RuntimeEnvironment.getApplication();
    }

    private static Device signedIn() throws Exception {
        Device lDevice = new Device(SAMPLE, false);
        // The sign-in dialog must be what start shows; a session restored from an earlier start
        // would skip the dialog and fail here.
        assertTrue(lDevice.tap("start").contains("Dialog: Facebook | Log in to allow: read_stream [Log In] [Cancel]"));
        // Tapping Log In settles until the quiz has loaded all its pictures or ten seconds pass.
        lDevice.tap("Log In");
        return lDevice;
    }

    @Test
    public void signInLoadsQuizOfThreeFriendsAndTheAuthor() throws Exception {
        Device lDevice = signedIn();

        assertNotNull(lDevice.quiz);
        assertEquals("0", lDevice.counter());
        assertNull("one quiz only", shadowOf(lDevice.main.get()).getNextStartedActivityForResult());
        JSONArray lFriends = new JSONObject(new String(Files.readAllBytes(new File(SAMPLE, "me/friends.json").toPath()))).getJSONArray("data");
        Set<String> lFriendIds = new HashSet<String>();
        for (int i = 0; i < lFriends.length(); i++) {
            lFriendIds.add(lFriends.getJSONObject(i).getString("id"));
        }
        Set<String> lChosen = new HashSet<String>();
        int lAuthors = 0;
        for (int i = 0; i < Device.rows(lDevice.quiz.get()).getChildCount(); i++) {
            JSONObject lPerson = (JSONObject) Device.rows(lDevice.quiz.get()).getChildAt(i).getTag();
            // Compares by identity, not equality: the author's row carries the very object that
            // the application holds.
            if (lPerson == app().mSelectedPerson) {
                lAuthors++;
            } else {
                assertTrue(lFriendIds.contains(lPerson.getString("id")));
                lChosen.add(lPerson.getString("id"));
            }
        }
        assertEquals(1, lAuthors);
        // These are ids in a set, so three means three different friends, each taken from the
        // sample's friends list.
        assertEquals(3, lChosen.size());
        // Matches raw text, so it holds only while the file writes "message":"…" with no spaces
        // and the question needs no escaping.
        assertTrue(new String(Files.readAllBytes(new File(SAMPLE, "me/home.json").toPath()))
                .contains("\"message\":\"" + app().mQuestion + "\""));
    }

    @Test
    public void cancelledSignInToastsAndFinishes() throws Exception {
        Device lDevice = new Device(SAMPLE, false);
        lDevice.tap("start");

        // Exact equality works because screen stops at a finished Main before drawing, leaving
        // only the toast line and the finish line.
        assertEquals("Toast: Login Failed: Action Canceled\nMain has finished\n", lDevice.tap("Cancel"));
        assertEquals("Login Failed: Action Canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(lDevice.main.get().isFinishing());
    }

    @Test
    public void savedSessionSkipsSignInOnTheNextStart() throws Exception {
        Device lDevice = signedIn();
        // Back from the quiz brings up Main's try-another dialog, and No finishes Main; the
        // session saved at sign-in should then skip the sign-in dialog on the next start.
        lDevice.tap("back");
        lDevice.tap("No");

        // Starting with the quiz line means no toast was shown and the quiz opened without a new
        // sign-in.
        assertTrue(lDevice.tap("start").startsWith("Quiz: “"));
        assertNull(lDevice.alert());
    }

    @Test
    public void offlineAsksForInternetAccessAndOkayFinishes() throws Exception {
        Device lDevice = new Device(SAMPLE, true);
        lDevice.tap("start");

        // Offline, the sign-in dialog still shows at start. The internet alert comes after Log In,
        // and its empty title leaves two spaces after "Dialog:".
        assertTrue(lDevice.tap("Log In").contains("Dialog:  | This application requires internet access.  Please try again later. [Okay]\n"));
        assertNull(lDevice.quiz);
        assertEquals("Main has finished\n", lDevice.tap("Okay"));
    }

    @Test
    public void quizScreenShowsTheNoteAndEachOptionWithItsPicture() throws Exception {
        final ProxySelector lDefault = ProxySelector.getDefault();
        final List<URI> lOnUiThread = new ArrayList<URI>();
        // Records each URI that the default selector is asked about on the main looper's thread;
        // HttpURLConnection asks the default ProxySelector before it connects, so such a
        // connection opened on the UI thread would show up.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI aUri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    lOnUiThread.add(aUri);
                }
                return lDefault.select(aUri);
            }

            @Override
            public void connectFailed(URI aUri, SocketAddress aAddress, IOException aError) {
                lDefault.connectFailed(aUri, aAddress, aError);
            }
        });
        Device lDevice;
        try {
            lDevice = signedIn();
        } finally {
            ProxySelector.setDefault(lDefault);
        }
        assertEquals("no request on the UI thread", "[]", lOnUiThread.toString());
        Activity lQuiz = lDevice.quiz.get();
        TextView lQuestion = (TextView) lQuiz.findViewById(R.id.question);

        assertEquals("“" + app().mQuestion + "”", lQuestion.getText().toString());
        assertEquals(Color.RED, lQuestion.getCurrentTextColor());
        assertNotNull(app().mFont);
        assertSame(app().mFont, lQuestion.getTypeface());
        assertTrue(lQuestion.getBackground() instanceof StickyNote);
        assertTrue(lQuiz.findViewById(R.id.scroll).getBackground() instanceof RuledPaper);
        Set<Integer> lColours = new HashSet<Integer>();
        for (int i = 0; i < Device.rows(lQuiz).getChildCount(); i++) {
            View lRow = Device.rows(lQuiz).getChildAt(i);
            JSONObject lPerson = (JSONObject) lRow.getTag();
            assertEquals(lPerson.getString("name"), ((TextView) lRow.findViewById(R.id.name)).getText().toString());
            BitmapDrawable lPicture = (BitmapDrawable) ((ImageView) lRow.findViewById(R.id.image)).getDrawable();
            // Reads the top-left pixel of each picture; four distinct colours over the four rows
            // means no picture was reused, given sample pictures that differ there.
            lColours.add(lPicture.getBitmap().getPixel(0, 0));
            assertSame(lPerson, lRow.findViewById(R.id.checkBox).getTag());
        }
        assertEquals("each person's own picture", 4, lColours.size());
    }

    @Test
    public void answersGiveCorrectOrIncorrectThenYesLoadsAnotherAndNoFinishes() throws Exception {
        Device lDevice = signedIn();
        Activity lQuiz = lDevice.quiz.get();
        View lAuthorBox = null;
        for (int i = 0; i < Device.rows(lQuiz).getChildCount(); i++) {
            // The author's row is found by identity; if none matched, lAuthorBox stays null and
            // the click below throws.
            if (Device.rows(lQuiz).getChildAt(i).getTag() == app().mSelectedPerson) {
                lAuthorBox = Device.rows(lQuiz).getChildAt(i).findViewById(R.id.checkBox);
            }
        }
        // Clicks the check box itself, where tap would click the whole row by its name.
        lAuthorBox.performClick();
        lDevice.settle();

        assertTrue(lQuiz.isFinishing());
        for (int i = 0; i < Device.rows(lQuiz).getChildCount(); i++) {
            View lRow = Device.rows(lQuiz).getChildAt(i);
            // After a correct answer only the author's row stays visible: true == true for that
            // row, and false == false for each other row.
            assertEquals(lRow.getTag() == app().mSelectedPerson, lRow.getVisibility() == View.VISIBLE);
        }
        // By now settle has destroyed the quiz and handed its result to Main, which shows the
        // verdict alert.
        assertTrue(lDevice.screen().contains("Dialog: Correct! | Do you want to try another question? [Yes] [No]\n"));

        // Yes makes Main start a new quiz, which tap's settle launches; the application's selected
        // person is then the new author.
        lDevice.tap("Yes");
        String lAuthor = app().mSelectedPerson.getString("name");
        String lOther = null;
        for (int i = 0; i < Device.rows(lDevice.quiz.get()).getChildCount(); i++) {
            JSONObject lPerson = (JSONObject) Device.rows(lDevice.quiz.get()).getChildAt(i).getTag();
            if (lPerson != app().mSelectedPerson) {
                lOther = lPerson.getString("name");
            }
        }
        assertFalse(lOther.equals(lAuthor));
        // Tapping by name clicks that row, which is a wrong answer, so Main shows the Incorrect
        // alert.
        assertTrue(lDevice.tap(lOther).contains("Dialog: Incorrect! | Do you want to try another question? [Yes] [No]\n"));
        assertEquals("Main has finished\n", lDevice.tap("No"));
    }

    @Test
    public void backFromTheQuizAsksWithNoTitle() throws Exception {
        Device lDevice = signedIn();

        assertTrue(lDevice.tap("back").contains("Dialog:  | Do you want to try another question? [Yes] [No]\n"));
    }

    @Test
    public void feedErrorShowsFacebookErrorAndOkayFinishes() throws Exception {
        // The empty folder has no me/home.json, so the Graph server rejects the feed request with
        // the message shown in Main's alert.
        Device lDevice = new Device(mEmpty.getRoot(), false);
        lDevice.tap("start");

        assertTrue(lDevice.tap("Log In").contains("Dialog: Facebook error | Facebook couldn't get your wall feed:Unsupported get request: /me/home [Okay]\n"));
        assertEquals("Main has finished\n", lDevice.tap("Okay"));
    }

    @Test
    public void backKeyFinishesMain() throws Exception {
        Device lDevice = new Device(SAMPLE, false);
        lDevice.tap("start");

        // Back is dispatched to Main itself while the sign-in dialog shows, and Main finishes.
        assertEquals("Main has finished\n", lDevice.tap("back"));
    }

    @Test
    public void optionsAdapterShowsARowPerPersonAndNoItemPastTheEnd() throws Exception {
        GraphServer.start(SAMPLE);
        JSONObject[] lPeople = { new JSONObject("{\"id\":\"1\",\"name\":\"Ann\"}"), new JSONObject("{\"id\":\"2\",\"name\":\"Ben\"}") };
        ListView lList = new ListView(RuntimeEnvironment.getApplication());
        lList.setAdapter(new OptionsAdapter(lPeople));
        // Measuring and laying out at 320 by 480 makes the ListView ask the adapter for its
        // visible rows.
        lList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        lList.layout(0, 0, 320, 480);

        assertEquals(2, lList.getChildCount());
        for (int i = 0; i < 2; i++) {
            View lRow = lList.getChildAt(i);
            assertSame(lPeople[i], lRow.getTag());
            assertEquals(lPeople[i].getString("name"), ((TextView) lRow.findViewById(R.id.name)).getText().toString());
            assertNotNull(((ImageView) lRow.findViewById(R.id.image)).getDrawable());
        }
        // One past the last index answers null rather than throwing.
        assertNull(lList.getAdapter().getItem(2));
    }
}
