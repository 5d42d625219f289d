/*
 * Supplies grid cells for a list of plain title strings, each cell showing its title and one fixed
 * icon chosen at construction: the album drawable when showAlbum is true, otherwise the artist
 * drawable. getView reuses recycled cells through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a cell is first inflated.
 */
package media.music.audio.mp3.player.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import media.music.audio.mp3.player.R;

public class AlbumArtistAdapter extends BaseAdapter{
 
  	private List<String> titles = null;
  	private FragmentActivity fragment;
  	private boolean showAlbum = false;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list as given; getCount, getItem and getView read it at call time rather
     * than copying it.
     */
    public AlbumArtistAdapter(List<String> titles, Context context, FragmentActivity fragment, boolean showAlbum) {
        this.titles = titles;
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
		this.showAlbum = showAlbum;
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
    	TextView titleView;
    	ImageView imageView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.custom_gridview_row, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.album_title_textview);
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_imageview);
            // The holder rides on the cell as its tag and the else branch casts it back, so every
            // convertView handed in must have been built by this method.
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        String title = titles.get(position);
        // Only an exact empty string is replaced by the word Default; a title made of spaces is
        // shown as it is.
        if(title.equalsIgnoreCase("")) {
        	holder.titleView.setText("Default");
        } else {
        	holder.titleView.setText(title);
        }
        if(showAlbum) {
        	holder.imageView.setImageResource(R.drawable.album);
        } else {
        	holder.imageView.setImageResource(R.drawable.artist);
        }
        return convertView;
    }
}
