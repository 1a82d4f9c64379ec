/*
 * Shows one quiz question on a sticky-note background and lists the candidate people as tappable
 * rows. Each row has a checkbox, a name and a profile picture that loads on a background thread.
 * Each row and its checkbox carry the person's JSONObject as their tag, and onClick compares that
 * tag by identity with the application's selected person. A tap slides every wrong row off to the
 * right at once. After 1.5 seconds the activity finishes with an AnsweredCorrectly boolean in the
 * result intent. Analytics sessions open in onStart and close in onStop.
 */
package net.garbetro.facequiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import net.garbetro.android.facequiz.drawable.RuledPaper;
import net.garbetro.android.stickynote.StickyNote;

import org.json.JSONObject;

public class QuizActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	
	private FacebookApplication    mApplication    = null;
	/**
	 * Holds every row built by inflateItems, in layout order, so HideWrongPeople can find the rows
	 * to slide away.
	 */
	private ArrayList<View>        mChildren       = new ArrayList<View>();
	int mCount = 0;
	
	/**
	 * Built along with the activity, so the delayed finish posted through it runs on the UI
	 * thread; messages sent to it are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}

	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.quiz);
        mApplication = (FacebookApplication)getApplication();
        
        TextView question = (TextView)findViewById(R.id.question);
        // Wraps the question in typographic quotes before showing it in the application's font.
        question.setText("“" + mApplication.mQuestion +  "”");
        question.setTypeface(mApplication.mFont);
        
        StickyNote background = new StickyNote(this.getApplicationContext());
        question.setBackgroundDrawable(background);
        question.setPadding(10, 35, 25, 25);
        question.setTextColor(Color.RED);
        
        // Puts the correct answer among the choices. The options are a HashSet, so the rows follow
        // the set's order, not the order the people were added in.
        mApplication.mOptions.add(mApplication.mSelectedPerson);
        
        // Takes a snapshot after the answer is added, so the answer gets its own row, and adding
        // it again cannot create a duplicate set entry.
        JSONObject[] people = mApplication.mOptions.toArray(new JSONObject[mApplication.mOptions.size()]);       
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.linearLayout);
        inflateItems(people, linearLayout);
        
        RuledPaper ruledPaper = new RuledPaper(this.getApplicationContext());
        ScrollView scrollView = (ScrollView)this.findViewById(R.id.scroll);
        scrollView.setBackgroundDrawable(ruledPaper);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	
	/**
	 * Builds one row per person in array order and records each in mChildren before adding it to
	 * the layout; the result is always null.
	 */
	private View inflateItems(JSONObject[] people, LinearLayout parentView) {    
        for (int i = 0; i < people.length; i++) {
        	View view = inflateItem(people[i], parentView);
        	mChildren.add(view);
        	parentView.addView(view);
        }
        
        return null;
    }
    
    private View inflateItem(JSONObject person, View parentView) {
    	
		
    	LayoutInflater inflater = (LayoutInflater)parentView.getContext().getSystemService(
    			Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout view       = (LinearLayout)inflater.inflate(R.layout.list_view_item, null);
    	
    	view.setClickable(true);
    	view.setOnClickListener(this);			

    	String name = null;
    	String id = null;
    	// If either key is missing, the exception is logged and the value not yet read stays null;
    	// with a null id no picture is fetched, and a null name leaves the row text empty.
    	try{
    		name = person.get("name").toString();
    		id = person.get("id").toString();
    	}catch(Exception e){
    		Log.e("OptionsAdapter", "Error trying to extract name or picture from json object");
    	}
    	
		if(person != null){					
			if(id != null) {
				final ImageView image = (ImageView)view.findViewById(R.id.image);
				final String src = "http://graph.facebook.com/"+ id +"/picture";
				// Downloads off the UI thread. Returns null on an IOException, which leaves the image empty.
				new Thread() {
					@Override
					public void run() {
						final Bitmap bm = getBitmapFromURL(src);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								image.setImageBitmap(bm);
							}
						});
					}
				}.start();
			}			
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
			// The checkbox gets the same tag as the row, so tapping either one reports the same
			// selection.
			checkBox.setTag(person);
			checkBox.setOnClickListener(this);
			
			TextView nameText = (TextView) view.findViewById(R.id.name);
			nameText.setText(name);	
			
			view.setTag(person);
		}
    	
		// This styling runs even when person is null; the row's tag is then null, so onClick and
		// HideWrongPeople treat it as wrong unless the selected person is null too.
		CheckBox box = (CheckBox)view.findViewById(R.id.checkBox);
		box.setButtonDrawable(R.drawable.check_box);
		box.setText("");
		box.setWidth(65);
		box.setHeight(75);
		view.setTag(person);
		
    	return view;
    }
    
    /**
     * Opens the connection and decodes the body stream; it returns null on an IOException or when
     * the bytes are not a decodable image, and the connection is always disconnected in finally.
     */
    public static Bitmap getBitmapFromURL(String src) {
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        if (connection != null) connection.disconnect();
	    }
	}
    
    /**
     * Treats a selection from an adapter view as a tap on the selected view.
     */
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		onClick(view);
		
	}
    
    @Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
    

    
    @Override
    public void onClick(View view) {	
		//Check if the users selection is correct or not		
    	
    	final Intent returnIntent = new Intent();
        Object selection = view.getTag();
        
        // This is true only when the tag is the very JSONObject held as the selected person, which
        // holds because that same object was put into the options.
        if(mApplication.mSelectedPerson == selection) {
        	returnIntent.putExtra("AnsweredCorrectly", true);
        } else {
        	returnIntent.putExtra("AnsweredCorrectly", false);
        }
        
        // Clearing the window animations lets the activity close without a transition; each tap
        // posts its own copy of this runnable.
        Runnable finish = new Runnable() {

    		@Override
    		public void run() {
    	    	setResult(RESULT_OK, returnIntent);
    	    	getWindow().setWindowAnimations(0);
    	    	finish();
    		}
    		
    	};
    	
    	// The 500 ms slide-off ends well inside the 1500 ms delay, so the wrong rows are gone
    	// before the screen closes.
    	mHandler.postDelayed(finish,1500);
    	HideWrongPeople();
	}
    
    private void HideWrongPeople() {
    	
    	Iterator<View> iterator = mChildren.iterator();
    	while(iterator.hasNext()) {
    		View child = iterator.next();
    		if(child.getTag() != mApplication.mSelectedPerson) {
    			animateThenHideView(child);
    		}
    	}
    }
    
    
    private void animateThenHideView(final View aView) {
    	
    	// Moves the view from its place to one full parent width to the right, with no vertical
    	// movement.
    	Animation slideOff = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 1.0f,
    			Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f); 
    	
    	slideOff.setDuration(500);
    	slideOff.setInterpolator(new AccelerateInterpolator());
    	
    	slideOff.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Setting GONE removes the row from layout; without it the view would reappear in
				// place, since the animation does not keep its end state.
				aView.setVisibility(View.GONE);
			}
		});
    	
    	aView.startAnimation(slideOff);
    }

}
