/*
 * Shows an array of friend JSON objects as list rows, each with a name and a profile picture. The
 * picture is fetched over HTTP using the person's id. getView reuses a recycled row when one is
 * given, fills it from the object at that position, and tags the row with that object. The image
 * download runs synchronously on whatever thread calls getView.
 */
package net.garbetro.facequiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OptionsAdapter extends BaseAdapter 
{
    private JSONObject[] mOptions;

    public OptionsAdapter(JSONObject[] aOptions) {
        super();

        mOptions = aOptions;
    }

    @Override
    public int getCount() { return mOptions.length; }

    @Override
    public Object getItem(int aIndex) 
    { 
        // Positions past the end give null; a negative position throws
        // ArrayIndexOutOfBoundsException.
        return (aIndex < mOptions.length)?(mOptions[aIndex]):(null); 
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) 
    {
        LayoutInflater lInflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View           lView = convertView;

        if (lView == null)
        {
            lView = lInflator.inflate(R.layout.list_view_item, null);
        }

        JSONObject  lPerson = (JSONObject) getItem(position);
        String      lName = null;
        String      lId = null;

        // If "name" or "id" is missing, the error is logged. A missing name leaves the text null;
        // a missing id skips the picture, so a reused row keeps its old image.
        try
        {
            lName = lPerson.get("name").toString();
            lId = lPerson.get("id").toString();
        }
        catch (Exception e)
        {
            Log.e ("OptionsAdapter", "Error trying to extract name or picture from json object");
        }

        if (lPerson != null)
        {
            if (lId != null)
            {
                ImageView   lImageView = (ImageView)lView.findViewById(R.id.image);
                // The person's id goes between the Graph host and "/picture" to form the
                // profile-picture address.
                String      lUrl = "http://graph.facebook.com/"+lId+"/picture";
                Bitmap      lImage = OptionsAdapter.getBitmapFromURL(lUrl);

                lImageView.setImageBitmap(lImage);
            }

            TextView    lNameText = (TextView)lView.findViewById(R.id.name);

            lNameText.setText(lName);

            // The tag holds the JSONObject, so the person can be read back from the row view.
            lView.setTag(lPerson);
        }

        return lView;
    }

    /**
     * Returns the decoded image, or null if the connection or read fails with an IOException or
     * the data cannot be decoded. The connection is always disconnected in finally, but the stream
     * is closed only when decoding finishes without an exception.
     */
    public static Bitmap getBitmapFromURL(String src) 
    {
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;

        try 
        {
            URL         url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        finally
        {
            if (connection != null) connection.disconnect();
        }

        return myBitmap;
    }
}
