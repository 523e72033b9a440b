/*
 * Reads release notes from the R.xml.release_note resource into ReleaseNote objects and shows them
 * in a list through DetailListAdapter. Parsing runs in onCreate before the adapter is built.
 * Afterwards, the installed version code is saved to default shared preferences under
 * "app_version_code".
 */
package com.jaltenix.mc.ed.features.releasenote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.DetailListAdapter;
import com.jaltenix.mc.ed.data.ReleaseNote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReleaseNotesActivity extends Activity
{
    private static final String TAG = ReleaseNotesActivity.class.getName() ;
    private List<ReleaseNote> releaseNotes ;

    /**
     * Walks the pull-parser events once. Each release_note element opens a new note, and each
     * closing tag stores the latest text into the matching field or list.
     */
    private void loadReleaseNotes()
    {
        releaseNotes = new ArrayList<>() ;

        XmlPullParser parser = getResources().getXml(R.xml.release_note) ;

        try {
            ReleaseNote releaseNote = null ;
            List<List<String>> items = null ;
            List<String> bugs = null, features = null ;
            List<String> thisList = null ;
            String tagName ;
            String text = null ;
            String type = null ;

            int eventType = parser.getEventType() ;

            // The loop checks the parser's current event, while the switch uses eventType from the
            // previous next() call; both hold the same value.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // getName() returns null for TEXT events; tagName is only used in the tag cases.
                tagName = parser.getName() ;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each release_note starts fresh bug and feature lists, so items never
                        // carry over between notes.
                        if(tagName.equals("release_note")) {
                            releaseNote = new ReleaseNote() ;
                            items = new ArrayList<>() ;
                            bugs = new ArrayList<>();
                            features = new ArrayList<>();
                        }

                        // The item's first attribute is taken as its type; it is not cleared
                        // afterwards, so it applies until the next item sets it again.
                        if(tagName.equalsIgnoreCase("item"))
                            type = parser.getAttributeValue(0) ;

                        break;

                    case XmlPullParser.TEXT: {
                        // Only the most recent text is kept; the next END_TAG reads it.
                        text = parser.getText();
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        if(tagName.equalsIgnoreCase("title") && releaseNote != null)
                            releaseNote.setTitle(text);

                        if(tagName.equalsIgnoreCase("version") && releaseNote != null)
                            releaseNote.setVersion(text);

                        if(tagName.equalsIgnoreCase("date") && releaseNote != null)
                            releaseNote.setDate(text);

                        // Items with type "bug" or "feature" go into their list; any other type is
                        // dropped.
                        if(tagName.equalsIgnoreCase("item") && type != null) {
                            if(type.equals("bug"))
                                thisList = bugs;
                            else if(type.equals("feature"))
                                thisList = features;
                            else
                                thisList = null;

                            if(thisList != null)
                                thisList.add(text);
                        }

                        // items always holds features at index 0 and bugs at index 1.
                        if(tagName.equalsIgnoreCase("release_note")) {
                            if(items != null) {
                                items.add(features);
                                items.add(bugs);
                            }

                            if(releaseNote != null) {
                                releaseNote.setItems(items);
                                releaseNotes.add(releaseNote);
                            }
                        }
                        break ;
                    }
                }

                eventType = parser.next() ;
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace() ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_release_notes) ;
        TextView toolBar = findViewById(R.id.toolbar_title) ;
        toolBar.setText(R.string.about_menu_entry) ;

        loadReleaseNotes() ;

        BaseAdapter adapter = new DetailListAdapter(this, releaseNotes) ;
        ListView listView = findViewById(R.id.list_view) ;

        listView.setAdapter(adapter) ;
        adapter.notifyDataSetChanged() ;

        // If the package lookup fails, 0 is stored.
        int versionCode = 0 ;

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode ;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace() ;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this) ;
        sharedPreferences.edit().putInt("app_version_code", versionCode).apply() ;
    }
}
