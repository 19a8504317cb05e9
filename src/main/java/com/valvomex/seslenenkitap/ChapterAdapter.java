/*
 * Shows a list of chapters as rows holding the chapter name and its duration. The row whose
 * chapter id equals the selected id gets a darker background. setSelectedChapterId stores the id
 * and calls notifyDataSetChanged, so the list asks getView again for every visible row and the
 * highlight moves. getView inflates a row only when no recycled view is offered. It keeps the
 * looked-up child views in a ChapterViewHolder stored as the row's tag, then colours the row and
 * lets the holder fill in the text.
 */
package com.valvomex.seslenenkitap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.TimeFormatter;
import app.services.ServiceHost;

import com.valvomex.seslenenkitap.dto.Chapter;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;

import java.util.ArrayList;

public class ChapterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Chapter> chapters;
    private String selectedChapterId = "";

    public ChapterAdapter(Context context, ArrayList<Chapter> chapters){
        this.context = context;
        this.chapters = chapters;

        // The context must implement ServiceHost, or this cast throws ClassCastException.
        // getAsyncTask() runs every time an adapter is built.
        ServiceHost host = (ServiceHost)context;
        host.getAsyncTask();
        SeslenenKitapService service = (SeslenenKitapService)host.getService();
        AppPreferences preferences = (AppPreferences) host.getPreferences();
    }

    public void setSelectedChapterId(String selectedChapterId) {
        this.selectedChapterId = selectedChapterId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return this.chapters.size(); }

    @Override
    public Object getItem(int i) { return this.chapters.get(i); }

    /**
     * indexOf returns the first position whose element equals the item, so two equal chapters
     * share one id.
     */
    @Override
    public long getItemId(int i) { return this.chapters.indexOf(getItem(i)); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        // The chapter is looked up only when the list exists and the position is in range;
        // otherwise it stays null.
        Chapter chapter = chapters!=null && position>=0 && position<chapters.size()?chapters.get(position):null;

        if (convertView == null) {
            // Passing a null parent with attachToRoot false returns the inflated row unattached;
            // the list view attaches it itself.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_chapter, null, false);

            holder = new ChapterViewHolder();

            holder.chapterName = (TextView)convertView.findViewById(R.id.panel_bookmark_text_chapter);
            holder.durationText = (TextView)convertView.findViewById(R.id.panel_bookmark_text_time);
            holder.removeLayout = (RelativeLayout)convertView.findViewById(R.id.panel_chapter_item_remove);

            // The remove panel also carries the holder as its tag, so code given only that panel
            // can reach the row's views.
            holder.removeLayout.setTag(holder);

            convertView.setTag(holder);
        }else{
            // Recycled rows already hold their holder in the tag, so no findViewById calls repeat
            // while scrolling.
            holder = (ChapterViewHolder)convertView.getTag();
        }

        // Both branches set a colour, because a recycled row keeps the colour of the chapter it
        // showed before.
        if (chapter.getId().equals(this.selectedChapterId)) {
            holder.removeLayout.setBackgroundColor(Color.parseColor("#e0f6ff"));
        } else {
            holder.removeLayout.setBackgroundColor(Color.parseColor("#f7fdff"));
        }

        holder.bind(chapter, position, context);

        return convertView;
    }

    private class ChapterViewHolder{
        TextView chapterName;
        TextView durationText;
        RelativeLayout removeLayout;

        public void bind(Chapter chapter, int position, Context context){
            this.chapterName.setText(chapter.getName());
            // The duration in seconds goes through TimeFormatter to become display text.
            this.durationText.setText(TimeFormatter.fromSeconds(chapter.getDurationAsSec()).toDisplayString());
        }
    }

}
