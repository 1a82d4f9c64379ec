/*
 * Shared quiz state held on the Application object. Main clears it and fills in three friend
 * options, the question text and its poster, and it caches the font.
 */
package net.garbetro.facequiz;

import android.app.Application;
import android.graphics.Typeface;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class FacebookApplication extends Application {
    public Set<JSONObject>      mOptions    = new HashSet<JSONObject>();
    public String               mQuestion   = null;
    public JSONObject           mSelectedPerson   = null;
    public Typeface             mFont = null;
}
