/*
 * Runs one quiz round after logging in to Facebook. doQuiz checks the network, clears the shared
 * state and sends two asynchronous Graph requests, one for friends and one for the home feed. Each
 * request adds one to mCounter through mHandler, and each listener takes one off after filling
 * FacebookApplication. When the count returns to zero, setupQuestion starts QuizActivity for a
 * result. That result leads to a Correct or Incorrect dialog, which either starts doQuiz again or
 * ends the activity. Throughout, updateProgressDialog swaps the single progress dialog to show the
 * current step.
 */
package net.garbetro.facequiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends Activity {
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Set in onCreate before doQuiz can run; the request listeners write the round's data into it.
     */
    FacebookApplication mApplication = null;

    /**
     * Number of Graph requests still waiting for results. It is changed only in mHandler's
     * handleMessage, so all updates happen on one thread.
     */
    private int                     mCounter    = 0;

    private LoginButton mLoginButton;
    private Facebook    mFacebook;
    private AsyncFacebookRunner mAsyncRunner;

    /**
     * Request code that tells QuizActivity's result apart from Facebook's authorization result in
     * onActivityResult.
     */
    public static int QUIZ_DONE = 2;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (APP_ID == null) {
            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
                    "specified before running this example: see Example.java");
        }

        setContentView(R.layout.main);

        mLoginButton = new LoginButton(this);
        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);

        // restore session if one exists
        SessionStore.restore(mFacebook, this);
        // Login results from LoginDialogListener go through SessionEvents, which is where this
        // listener is registered; its onAuthSucceed starts doQuiz.
        SessionEvents.addAuthListener(new SampleAuthListener());
        
        final String[] permissions = { "read_stream" };
        mLoginButton.init(this, mFacebook, permissions);

        mApplication = (FacebookApplication) this.getApplication();

        // A restored session starts the quiz at once; otherwise the login dialog opens and the
        // round begins only after login succeeds.
        if (mFacebook.isSessionValid()) {
            doQuiz();
        } else {
            mFacebook.authorize(this, new String[] { "read_stream" },
                    new LoginDialogListener());
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics session opens in onStart and closes in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Clears the previous round's options, question and poster so that only the new responses fill
     * them; it must run before the requests are sent.
     */
    protected void prepQuiz()
    {
        updateProgressDialog ("Loading Quiz. Please wait...");

        LinearLayout lLayout = (LinearLayout) findViewById(R.id.linear);

        lLayout.requestFocus();

        mApplication.mOptions.clear();
        mApplication.mQuestion = null;
        mApplication.mSelectedPerson = null;
    }

    /**
     * The requests only start here; their results arrive later on background threads, and
     * setupQuestion runs from mHandler once both have come back. Without a connection, no request
     * is sent and the exit dialog appears instead.
     */
    protected void doQuiz ()
    {
        updateProgressDialog ("Checking for internet access. Please wait...");
        if (isOnline() == true)
        {
            prepQuiz();

            updateProgressDialog ("Selecting question to ask.");
            requestFriends();

            updateProgressDialog ("Selecting possible answers.");
            getHome();
        }
        else
        {
            displayNoConnectionDialog();
        }
    }

    private ProgressDialog  mDialog = null;

    /**
     * Each call closes the progress dialog already shown and opens a new indeterminate one, so at
     * most one is on screen.
     */
    private void updateProgressDialog (String aNewString)
    {
        if (mDialog == null)
        {
            mDialog = ProgressDialog.show(this, "", aNewString, true);
        }
        else
        {
            mDialog.dismiss();
            mDialog = ProgressDialog.show(this, "", aNewString, true);
        }
    }

    public boolean isOnline() 
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return ( (netInfo != null) && (netInfo.isConnected()) );
    }

    /**
     * Message codes for mHandler: one for a request sent, one for a result received.
     */
    private int     SENT_REQUEST    = 0;
    private int     RECEIVED_RESULT = 1;

    /**
     * Created while the activity is built on the main thread, so it handles messages there. For
     * one round: two SENT_REQUEST messages take the count 0→1→2, then two RECEIVED_RESULT messages
     * take it 2→1→0, which starts setupQuestion.
     */
    private Handler mHandler        = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == SENT_REQUEST)
                {
                    mCounter++;
                }
                else if (msg.what == RECEIVED_RESULT)
                {
                    mCounter--;
                }

                // The handler already runs on the UI thread, so this Runnable runs at once and
                // shows the current count in the textId view.
                Main.this.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                TextView    lView = (TextView)findViewById(R.id.textId);

                                lView.setText(Integer.toString(mCounter));
                            }
                        });

                // Any message that leaves the count at zero starts the quiz. If a listener stops
                // before calling downTheCounter, the count stays above zero and setupQuestion is
                // not called.
                if (mCounter == 0)
                {
                    setupQuestion();
                }
            }
        };

    protected void upTheCounter()
    {
        // Ahead of any result already queued, so the counter reaches 0 only after the last one.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(SENT_REQUEST));
    }

    protected void downTheCounter()
    {
        // Called from the listeners' background threads; posting the message moves the decrement
        // onto the handler's thread.
        mHandler.sendEmptyMessage(RECEIVED_RESULT);
    }

    protected void getHome()
    {
        String lRequest = "me/home";

        // The request is sent before the counter goes up, so its result can be queued first;
        // upTheCounter's front-of-queue send handles that case.
        mAsyncRunner.request(lRequest, new HomeListener());
        upTheCounter();
    }

    protected void requestFriends()
    {
        String lRequest = "me/friends";

        mAsyncRunner.request(lRequest, new FriendsListListener());
        upTheCounter();
    }

    /**
     * Loads the font, opens QuizActivity without a transition, and closes the progress dialog. The
     * quiz's answer comes back through onActivityResult with QUIZ_DONE. Any exception is only
     * logged, which leaves the progress dialog showing.
     */
    private void setupQuestion ()
    {
    	try
    	{
            updateProgressDialog ("Fantasic! Loading pictures.  This may take a second.");

            loadFont();

	        Intent  lQuiz = new Intent(this, QuizActivity.class);

	        lQuiz.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

	        startActivityForResult(lQuiz, QUIZ_DONE);

        	mDialog.dismiss();
    	}
    	catch (Exception e)
    	{
    		Log.e ("EXample", e.getMessage());
    	}
    }

    /**
     * Picks three different friends at random from the "data" array. A repeated index gives back
     * the same JSONObject, which contains finds in the set, so duplicates are skipped. With fewer
     * than three friends the loop never reaches three. With none, nextInt(0) throws, the exception
     * is caught and printed, and the counter is not lowered.
     */
    public class FriendsListListener extends BaseRequestListener
    {
        public void onComplete(final String response, final Object state) 
        {
            try 
            {
                // process the response here: (executed in background thread)
                JSONObject  lJson = Util.parseJson(response);
                JSONArray   lFriends = lJson.getJSONArray("data");
                int         length = lFriends.length();
                Random      generator = new Random();
                int         lCount = 0;

                if (mApplication == null)
                {
                    Log.e ("This is null", "This is null");
                }
                // Options are cleared here as well, so only this response's picks remain.
                mApplication.mOptions.clear();

                while (lCount < 3)
                {
                    int         lIndex = generator.nextInt(length);
                    JSONObject  lPerson = (JSONObject) lFriends.get(lIndex);

                    if (mApplication.mOptions.contains(lPerson) == false)
                    {
                        mApplication.mOptions.add(lPerson);
                        lCount++;
                    }
                }

                downTheCounter();
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            } 
            catch (FacebookError e) 
            {
                e.printStackTrace();
            }
        } 
    }

    /**
     * Draws random posts from the home feed until it finds one with a "message". It stores that
     * text as the question and the post's "from" object as the right answer. An empty feed makes
     * nextInt(0) throw. If no post has a message, the loop does not end.
     */
    public class HomeListener extends BaseRequestListener 
    {
        public void onComplete(final String response, final Object state) 
        {
            try 
            {
                // process the response here: (executed in background thread)
                JSONObject  lJson = Util.parseJson(response);

                JSONArray   lPosts = lJson.getJSONArray("data");
                int         length = lPosts.length();
                Random      generator = new Random();

                boolean     found = false;

                while (found == false)
                {
                    int         lIndex = generator.nextInt(length);
                    JSONObject  lObj = (JSONObject) lPosts.get(lIndex);

                    if (lObj.has("message") == true)
                    {
                        found = true;

                        mApplication.mQuestion = lObj.get("message").toString();
                        mApplication.mSelectedPerson = lObj.getJSONObject("from");
                    }
                }

                downTheCounter();
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            } 
            catch (final FacebookError e) 
            {
                e.printStackTrace();

                // The error arrives on a background thread, so the dialog is shown on the UI
                // thread; pressing Okay ends the activity.
                Main.this.runOnUiThread (
                        new Runnable() 
                        {
                            public void run() 
                            {
                                Main.this.displayOkQuitDialog("Facebook error", "Facebook couldn't get your wall feed:"+e.getMessage());
                            }
                        });
            }
        } 
    }

    
    /**
     * Any request code other than QUIZ_DONE is passed to the Facebook SDK to finish authorization.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == QUIZ_DONE)
        {
            displayAlertDialog(data);
        }
        else
        {
            mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    protected void loadFont()
    {
        // The font is created once and kept on the Application object, so later rounds reuse it.
        if (mApplication.mFont == null)
        {
            mApplication.mFont = Typeface.createFromAsset(getAssets(), "fonts/angelina.ttf");
        }
    }

    /**
     * The title is set only when the result carries an "AnsweredCorrectly" extra; a null intent
     * gives an untitled prompt.
     */
    protected void displayAlertDialog(Intent aIntent)
    {
        AlertDialog.Builder lAlertbox = new AlertDialog.Builder(this);

        if ((aIntent != null) && (aIntent.hasExtra("AnsweredCorrectly") == true))
        {
            if (aIntent.getBooleanExtra("AnsweredCorrectly", false) == true)
            {
                lAlertbox.setTitle("Correct!");
            }
            else
            {
                lAlertbox.setTitle("Incorrect!");
            }
        }

        lAlertbox.setMessage("Do you want to try another question?");

        lAlertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
            // start another quiz
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();

                // Yes starts a new round from the connectivity check onward.
                Main.this.doQuiz();
            }
        });

        lAlertbox.setNegativeButton("No",  new DialogInterface.OnClickListener() 
        {
            // leave the app
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                Main.this.finish();
            }
        });

        lAlertbox.show();
    }

    public void displayNoConnectionDialog()
    {
        displayOkQuitDialog (null, "This application requires internet access.  Please try again later.");
    }

    public void displayOkQuitDialog(String aTitle, String aMessage)
    {
        // The progress dialog is closed first so it does not stay over the alert.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }

        AlertDialog.Builder lAlertbox = new AlertDialog.Builder(this);

        lAlertbox.setMessage(aMessage);

        if (aTitle != null)
        {
            lAlertbox.setTitle(aTitle);
        }

        // The only button ends the activity, whatever caused the dialog.
        lAlertbox.setNeutralButton("Okay", new DialogInterface.OnClickListener() 
        {
            // leave the app
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                Main.this.finish();
            }
        });

        lAlertbox.show();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent keyEvent)
    {
        // Only the first back press ends the activity; repeated key events and other keys go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (keyEvent.getRepeatCount() == 0) )
        {
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    public class SampleAuthListener implements SessionEvents.AuthListener
    {

        public void onAuthSucceed() 
        {
            doQuiz();
        }

        public void onAuthFail(String error) 
        {
            Toast.makeText(Main.this, "Login Failed: "+error, 5).show();
        }
    }

    private final class LoginDialogListener implements Facebook.DialogListener 
    {
        public void onComplete(Bundle values) 
        {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) 
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error) 
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() 
        {
            // Cancelling the login also ends the activity, because no quiz can run without a
            // session.
            SessionEvents.onLoginError("Action Canceled");

            Main.this.finish();
        }
    }
}
