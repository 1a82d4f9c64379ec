/*
 * Drives Robolectric controllers for Main and for the activity that Main starts for a result, the
 * quiz. tap acts, settle runs the main looper until the app waits on the user, and screen reports
 * the state as text and writes a PNG of the top activity. The fields main and quiz are the shared
 * state: quiz is set only while that activity lives, and find, screen and the back key choose
 * their target by it.
 */
package net.garbetro.facequiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import graph.GraphServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device's part for the start and the tests: launches the manifest's launcher activity,
 * taps, lets the app's delayed work and request threads run, starts the activity that Main asks
 * for, hands its result back, and tells what the screen shows.
 */
class Device {
    /**
     * Null until start; it is kept after Main finishes, so Main's state can still be read.
     */
    ActivityController<? extends Activity> main;
    /**
     * Set by settle when Main asks for an activity, and cleared once that activity finishes.
     */
    ActivityController<? extends Activity> quiz;
    private Intent mQuizIntent;
    private int mToasts = 0;
    private int mScreens = 0;

    /**
     * Starts the Graph server on the given folder. Offline mode clears the active network info, so
     * ConnectivityManager reports no active network.
     */
    Device(File aData, boolean aOffline) throws IOException {
        GraphServer.start(aData);
        if (aOffline) {
            Context lApp = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) lApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /**
     * Taps a dialog button or a quiz option by its label, or does "back" or "start"; then tells
     * what the screen shows.
     */
    String tap(String aWhat) throws Exception {
        // A screen is taken before settling only after a tap while the quiz is open, so the output
        // shows the rows as they were before the quiz finished.
        String lShown = "";
        if (aWhat.equals("start")) {
            Context lApp = RuntimeEnvironment.getApplication();
            Intent lLaunch = lApp.getPackageManager().getLaunchIntentForPackage(lApp.getPackageName());
            main = launch(lLaunch);
        } else if (aWhat.equals("back")) {
            Activity lTop = top().get();
            // Sends key down and then key up, as a real press does; both go to the top activity
            // itself, not to a dialog over it.
            lTop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            lTop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            View lTarget = find(aWhat);
            if (lTarget == null) {
                return "Nothing to tap: " + aWhat + "\n";
            }
            lTarget.performClick();
            if (quiz != null) {
                // The rows' slide-off, before the quiz finishes
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                lShown = screen();
            }
        }
        settle();
        return lShown + screen();
    }

    private ActivityController<? extends Activity> launch(Intent aIntent) throws ClassNotFoundException {
        // The component's class is loaded by name and must be an Activity; setup takes the
        // activity through creation to resumed and visible.
        Class<? extends Activity> lClass = Class.forName(aIntent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(lClass, aIntent).setup();
    }

    private ActivityController<? extends Activity> top() {
        return (quiz != null) ? quiz : main;
    }

    /**
     * Runs the main looper until Main's requests are all back, a dialog waits, an activity ends or
     * the quiz has its pictures.
     */
    void settle() throws Exception {
        // Gives up after ten seconds, so a request that never returns cannot hang the run.
        long lEnd = System.currentTimeMillis() + 10000;
        // Loops while Main has not finished and either no quiz is open, no alert shows and the
        // counter does not read "0", or a quiz is open and a picture is missing. For example, a
        // sign-in dialog on screen ends the loop at once.
        do {
            // The sleep lets the request threads, which the looper does not run, make progress
            // between passes.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (quiz == null && main != null) {
                // Taking the next request off the shadow's list means each request launches a quiz
                // only once.
                ShadowActivity.IntentForResult lNext = shadowOf(main.get()).getNextStartedActivityForResult();
                if (lNext != null) {
                    mQuizIntent = lNext.intent;
                    quiz = launch(mQuizIntent);
                }
            } else if (quiz != null && quiz.get().isFinishing()) {
                ShadowActivity lDone = shadowOf(quiz.get());
                // The result is read before the controller tears the activity down. quiz is
                // cleared before Main gets the result, so if Main asks for another quiz, a later
                // pass launches it.
                quiz.pause().stop().destroy();
                quiz = null;
                // Delivers onActivityResult to Main with the same intent and the quiz's result
                // code and data.
                shadowOf(main.get()).receiveResult(mQuizIntent, lDone.getResultCode(), lDone.getResultIntent());
            }
            // The isDestroyed check means a finishing Main is destroyed only once, however many
            // passes follow.
            if (main != null && main.get().isFinishing() && !main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        } while (main != null && !main.get().isFinishing()
                && (quiz == null ? alert() == null && !counter().equals("0") : loadingPictures())
                && System.currentTimeMillis() < lEnd);
    }

    /** Whether a quiz row still waits for the picture that its thread fetches. */
    private boolean loadingPictures() {
        // Assumes each row has an ImageView with id image; the first row without a drawable
        // answers true.
        ViewGroup lRows = rows(quiz.get());
        for (int i = 0; i < lRows.getChildCount(); i++) {
            if (((ImageView) lRows.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                return true;
            }
        }
        return false;
    }

    /** The quiz's option rows. */
    static ViewGroup rows(Activity aQuiz) {
        return (ViewGroup) aQuiz.findViewById(R.id.linearLayout);
    }

    String counter() {
        return ((TextView) main.get().findViewById(R.id.textId)).getText().toString();
    }

    /** The alert that Main shows, progress dialogs aside. */
    AlertDialog alert() {
        // The shown-dialogs list may hold dialogs that no longer show, so isShowing is checked
        // below.
        for (Dialog lDialog : ShadowDialog.getShownDialogs()) {
            Context lOwner = lDialog.getContext();
            // A dialog's context can be a wrapper, such as a theme wrapper, around its activity;
            // unwrapping to the first Activity lets the owner be compared with Main.
            while (lOwner instanceof ContextWrapper && !(lOwner instanceof Activity)) {
                lOwner = ((ContextWrapper) lOwner).getBaseContext();
            }
            // ProgressDialog is a subclass of AlertDialog, so it is excluded by name. Dialogs of
            // the quiz activity are never returned.
            if (lOwner == main.get() && lDialog.isShowing() && lDialog instanceof AlertDialog && !(lDialog instanceof ProgressDialog)) {
                return (AlertDialog) lDialog;
            }
        }
        return null;
    }

    /** The alert's buttons that show: positive, negative, neutral. */
    private static List<Button> buttons(AlertDialog aAlert) {
        List<Button> lButtons = new ArrayList<Button>();
        // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3, so counting down
        // from -1 to -3 gives that order; a Yes/No alert yields [Yes] [No].
        for (int lWhich = AlertDialog.BUTTON_POSITIVE; lWhich >= AlertDialog.BUTTON_NEUTRAL; lWhich--) {
            Button lButton = aAlert.getButton(lWhich);
            if (lButton != null && lButton.getVisibility() == View.VISIBLE) {
                lButtons.add(lButton);
            }
        }
        return lButtons;
    }

    private View find(String aLabel) {
        // An open alert takes precedence, and quiz rows are searched only when Main shows no
        // alert.
        AlertDialog lAlert = alert();
        if (lAlert != null) {
            for (Button lButton : buttons(lAlert)) {
                if (lButton.getText().toString().equals(aLabel)) {
                    return lButton;
                }
            }
        } else if (quiz != null) {
            ViewGroup lRows = rows(quiz.get());
            for (int i = 0; i < lRows.getChildCount(); i++) {
                View lRow = lRows.getChildAt(i);
                if (((TextView) lRow.findViewById(R.id.name)).getText().toString().equals(aLabel)) {
                    return lRow;
                }
            }
        }
        return null;
    }

    /**
     * What the screen shows, in words; it also writes the top activity as target/screen-N.png.
     */
    String screen() throws IOException {
        StringBuilder lText = new StringBuilder();

        // Several toasts since the last screen still give one line, with the latest toast's text.
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            lText.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (main == null || main.get().isFinishing()) {
            return lText.append("Main has finished\n").toString();
        }
        if (quiz != null) {
            lText.append("Quiz: ").append(((TextView) quiz.get().findViewById(R.id.question)).getText()).append('\n');
            ViewGroup lRows = rows(quiz.get());
            for (int i = 0; i < lRows.getChildCount(); i++) {
                View lRow = lRows.getChildAt(i);
                Drawable lPicture = ((ImageView) lRow.findViewById(R.id.image)).getDrawable();
                lText.append("  ").append(((TextView) lRow.findViewById(R.id.name)).getText())
                        .append(lPicture == null ? ", no picture" : ", picture " + lPicture.getIntrinsicWidth() + "x" + lPicture.getIntrinsicHeight())
                        .append(lRow.getVisibility() == View.VISIBLE ? "" : ", hidden").append('\n');
            }
        } else {
            lText.append("Main: counter ").append(counter()).append('\n');
        }
        AlertDialog lAlert = alert();
        if (lAlert != null) {
            lText.append("Dialog: ").append(shadowOf(lAlert).getTitle()).append(" | ").append(shadowOf(lAlert).getMessage());
            for (Button lButton : buttons(lAlert)) {
                lText.append(" [").append(lButton.getText()).append(']');
            }
            lText.append('\n');
        }
        return lText.append(draw(top().get())).toString();
    }

    private String draw(Activity aActivity) throws IOException {
        View lView = aActivity.getWindow().getDecorView();
        DisplayMetrics lSize = aActivity.getResources().getDisplayMetrics();
        // Measures and lays out the decor view at the full display size, so it has a size to draw
        // whatever layout ran before.
        lView.measure(View.MeasureSpec.makeMeasureSpec(lSize.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lSize.heightPixels, View.MeasureSpec.EXACTLY));
        lView.layout(0, 0, lSize.widthPixels, lSize.heightPixels);
        Bitmap lBitmap = Bitmap.createBitmap(lSize.widthPixels, lSize.heightPixels, Bitmap.Config.ARGB_8888);
        lView.draw(new Canvas(lBitmap));
        // The counter rises before use, so the first file is target/screen-1.png. The target
        // folder must already exist, or FileOutputStream throws.
        File lFile = new File("target/screen-" + ++mScreens + ".png");
        try (FileOutputStream lOut = new FileOutputStream(lFile)) {
            lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
        }
        return "(screen: " + lFile + ")\n";
    }
}
