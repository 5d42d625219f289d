/*
 * Lists Category entries as name-only rows, reusing the category row layout and enlarging the text
 * on tablets.
 */
package media.music.audio.mp3.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.model.Category;
import media.music.audio.mp3.player.control.AppData;

/**
 * Same row layout and logic as CategoryAdapter, but over Category items; convertView is never reused.
 */
public class GenreAdapter extends BaseAdapter {

	private Context context;
	private List<Category> genres = null;

	/**
	 * The list is kept by reference and indexed directly by position in getItem and getView.
	 */
	public GenreAdapter(Context context, List<Category> genres) {
		this.context = context;
		this.genres = genres;
	}

	@Override
	public int getCount() {
		return genres.size();
	}

	@Override
	public Object getItem(int position) {
		return genres.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// create a new view of single row
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.custom_category_listview_row, null);
		Category genre = genres.get(position);

		TextView categoryName = (TextView) rowView.findViewById(R.id.category_name_textview);
		// A null genre still produces a row, with the layout's default text and size.
		if(genre != null) {
			categoryName.setText(genre.getName());
			// The 22 is in scaled pixels, the unit setTextSize(float) uses.
			if(AppData.isTablet(context)) {
				categoryName.setTextSize(22);
			}
		}
		return rowView;
	}
}
