/*
 * Feeds the bookmark list to a ListView, with one row per Bookmark showing its date, chapter and a
 * formatted time. Rows are recycled through a BookmarkViewHolder stored as the view tag. The same
 * holder is also the tag of the row's remove layout and remove icon, so the click and focus
 * callbacks can find the bound bookmark. A click on the icon deletes the bookmark from this list
 * and from the static AppPreferences.BookmarkList, then saves that list. Focus on the remove
 * layout plays the bookmark through the PlayerActivity that serves as context.
 */
package com.valvomex.seslenenkitap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.TimeFormatter;
import app.services.ServiceHost;

import com.valvomex.seslenenkitap.dto.Bookmark;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter implements View.OnFocusChangeListener, View.OnClickListener
{
    private Context context;
    public ArrayList<Bookmark> bookmarks;
    private AppPreferences preferences;

    public BookmarkAdapter(Context context, ArrayList<Bookmark> bookmarks)
    {
        this.context = context;
        this.bookmarks = bookmarks;

        // The context must implement ServiceHost, or this cast throws ClassCastException; the
        // preferences taken from it are used later to save bookmark deletions.
        ServiceHost serviceContext = (ServiceHost) context;
        serviceContext.getAsyncTask();
        SeslenenKitapService service = (SeslenenKitapService) serviceContext.getService();
        preferences = (AppPreferences) serviceContext.getPreferences();
    }

    @Override
    public int getCount()
    {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Out-of-range indexes give null here instead of throwing.
        if (i >= 0 && i < bookmarks.size())
            return bookmarks.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i)
    {
        // indexOf matches by equals, so the id is the first equal bookmark's index. With
        // duplicates, two rows can share an id, and an out-of-range i looks up null, which yields
        // -1 unless the list holds a null.
        return bookmarks.indexOf(getItem(i));
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        BookmarkViewHolder viewHolder;
        Bookmark bookmark = null;

        if (bookmarks != null && i >= 0 && i < bookmarks.size())
        {
            bookmark = bookmarks.get(i);
        }

        // Inflates and wires a row only when no recycled view is offered; a recycled view already
        // carries its holder and listeners.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_bookmark, null, false);

            viewHolder = new BookmarkViewHolder();
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.panel_bookmark_text_time);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.panel_bookmark_text_date);
            viewHolder.chapterView = (TextView) convertView.findViewById(R.id.panel_bookmark_text_chapter);
            viewHolder.removeLayout = (RelativeLayout) convertView.findViewById(R.id.panel_bookmark_item_remove);
            viewHolder.removeLayout.setOnFocusChangeListener(this);
            // Tagging the remove layout and the icon with the holder lets onFocusChange and
            // onClick read holder.bookmark without a position lookup.
            viewHolder.removeLayout.setTag(viewHolder);
            viewHolder.removeIcon = (ImageView) convertView.findViewById(R.id.panel_bookmark_icon_remove);
            viewHolder.removeIcon.setOnClickListener(this);
            viewHolder.removeIcon.setTag(viewHolder);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (BookmarkViewHolder) convertView.getTag();
        }

        viewHolder.bind(bookmark, i, context);

        return convertView;
    }

    @Override
    public void onClick(View view)
    {
        //delete bookmark

        BookmarkViewHolder viewHolder = (BookmarkViewHolder) view.getTag();
        // Removes from the adapter list first and refreshes the rows, then removes from the shared
        // preference list and writes it to storage, so the deletion survives a restart.
        bookmarks.remove(viewHolder.bookmark);
        notifyDataSetChanged();

        AppPreferences.BookmarkList.remove(viewHolder.bookmark);
        preferences.SaveBookmarkListToLocal();
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus)
    {
        // Losing focus does nothing; only gaining focus on the remove layout starts playback.
        if (!gainFocus)
            return;
        BookmarkViewHolder viewHolder = (BookmarkViewHolder) view.getTag();
        switch (view.getId())
        {
            case R.id.panel_bookmark_item_remove:
                ((PlayerActivity)context).playBookmark(viewHolder.bookmark);
        }
    }

    private class BookmarkViewHolder
    {
        Bookmark bookmark;
        TextView timeView;
        TextView dateView;
        TextView chapterView;
        RelativeLayout removeLayout;
        ImageView removeIcon;

        /**
         * Sets the row texts and records the item, so the listeners act on whatever bookmark the
         * recycled row shows now.
         */
        public void bind(Bookmark item, int i, Context context)
        {
            dateView.setText(item.getCreateDateAsString());
            chapterView.setText(item.getChapterName());
            // The stored seconds value is cut to an int and formatted by TimeFormatter for
            // display.
            timeView.setText(TimeFormatter.fromSeconds(item.getTimeAsSecond().intValue()).toDisplayString());
            this.bookmark = item;
        }
    }
}
