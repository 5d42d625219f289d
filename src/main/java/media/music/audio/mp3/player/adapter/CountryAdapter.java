/*
 * Builds one list row per BillboardChart entry, showing its name, its flag image and a check mark
 * for selected entries, and inflates a fresh row on every call without reusing convertView. The
 * check mark follows each entry's isSelected flag, so toggling that flag and redrawing the list
 * moves it.
 */
package media.music.audio.mp3.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.model.BillboardChart;
import media.music.audio.mp3.player.control.AppData;

public class CountryAdapter extends BaseAdapter {

	private Context context;
	private List<BillboardChart> countries = null;

	public CountryAdapter(Context context, List<BillboardChart> countries) {
		this.context = context;
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// create a new view of single row
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.custom_country_listview_row, null);
		BillboardChart country = countries.get(position);

		TextView countryName = (TextView) rowView.findViewById(R.id.country_name_textview);
		ImageView flagImage = (ImageView) rowView.findViewById(R.id.country_flag_imageview);
		ImageView checkedImage = (ImageView) rowView.findViewById(R.id.country_checked_imageview);
		// A null entry leaves the fresh row at its layout defaults for text, flag and check mark.
		if(country != null) {
			String name = country.getName();
			if(AppData.isTablet(context)) {
				countryName.setTextSize(22);
			}
			countryName.setText(name);
			// getImageResource is passed straight to setImageResource, so it has to be a drawable
			// resource id.
			flagImage.setImageResource(country.getImageResource());
			// GONE rather than INVISIBLE also removes the check mark's space from the row.
			if(country.isSelected()) {
				checkedImage.setVisibility(View.VISIBLE);
			} else {
				checkedImage.setVisibility(View.GONE);
			}
		}
		return rowView;
	}
}
