/*
 * Turns a list of BillboardChart entries into single-line rows that show each chart's name,
 * enlarged on tablets.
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
import media.music.audio.mp3.player.model.BillboardChart;
import media.music.audio.mp3.player.control.AppData;

/**
 * List adapter for BillboardChart rows; it inflates a new row on every call and never reuses
 * convertView.
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<BillboardChart> categories = null;

	/**
	 * Keeps the given list by reference; the positions passed to getItem and getView index
	 * straight into it.
	 */
	public CategoryAdapter(Context context,
			List<BillboardChart> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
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
		BillboardChart category = categories.get(position);

		TextView categoryName = (TextView) rowView.findViewById(R.id.category_name_textview);
		// A null entry still gets a row, left with the layout's default text.
		if(category != null) {
			categoryName.setText(category.getName());
			// On devices that AppData.isTablet reports as tablets the name is set to 22 scaled
			// pixels, the unit TextView.setTextSize(float) uses.
			if(AppData.isTablet(context)) {
				categoryName.setTextSize(22);
			}
		}
		return rowView;
	}
}
