/*
 * Shows the genre list and a country picker for the charts. setupViews loads the country and
 * category lists from AppData, loading each once when AppData has none yet. It shows the saved
 * country's flag in the activity's header image and binds the category list. Tapping the flag
 * opens showCountryDialog, where choosing a country marks it selected, swaps the flag and saves
 * its id as the "country" preference. Tapping a category opens the Top 100 screen for the first
 * row, and for any other row a search screen prefilled with the category name.
 */
package media.music.audio.mp3.player.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.adapter.CountryAdapter;
import media.music.audio.mp3.player.adapter.GenreAdapter;
import media.music.audio.mp3.player.model.Category;
import media.music.audio.mp3.player.model.BillboardChart;
import media.music.audio.mp3.player.control.AppData;

public class GenresFragment extends Fragment {
    private Context context = null;
    /**
     * Country entries shown in the dialog; their selected flags are changed there.
     */
    private List<BillboardChart> countries = null;
    private ListView categoryList = null;
    private List<Category> categories = null;
    private String logTag = "FreeMusicPlayer";
    /**
     * Read once when the fragment is created, so a later change to AppData.loggingEnabled does not
     * affect this instance.
     */
    private boolean debug = AppData.loggingEnabled;

/**
 * Function to show country dialog when user click on country name
 * */
    private void showCountryDialog() {

        // A new dialog, adapter and list are built on each tap of the flag.
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_country_dialog);

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // The transparent background plus match-parent size let the custom layout define the
        // visible box over the whole screen.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        // Touches outside the dialog are ignored; the cancel text or picking a country closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView titleTextView = (TextView) dialog
                .findViewById(R.id.country_title_textview);

        // Tablets get larger text: 22 for the title here and 18 for the cancel text below.
        if (AppData.isTablet(context)) {
            titleTextView.setTextSize(22);
        }
        // if decline button is clicked, close the custom dialog
        TextView cancelTextView = (TextView) dialog
                .findViewById(R.id.cancel_textview);
        if (AppData.isTablet(context)) {
            cancelTextView.setTextSize(18);
        }
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        }); // End of onClick Listener

        // Custom adapter
        CountryAdapter countryAdapter = new CountryAdapter(context, countries);

        // Set the adapter for the country name list
        ListView countryNameListView = (ListView) dialog
                .findViewById(R.id.country_name_listview);
        countryNameListView.setAdapter(countryAdapter);

        // On Click event for name listview
        countryNameListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int i,
                                            long rowId) {

                        // Clearing every flag first leaves exactly one country selected after the
                        // tap.
                        for (BillboardChart country : countries) {
                            country.setSelected(false);
                        }

                        // Position i indexes countries directly because the adapter was built from
                        // the same list.
                        BillboardChart selectedCountry = countries.get(i);

                        if (debug) {
                            Log.v(logTag, "Selected Item Position : " + i);
                        }
                        selectedCountry.setSelected(true);
                        if (debug) {
                            Log.v(logTag, "Selected Country : "
                                    + selectedCountry.getName());
                        }

                        // The flag image lives in the activity layout, not in the dialog or this
                        // fragment's view, so it is looked up through the activity.
                        ImageView countryImageView = (ImageView) getActivity().findViewById(
                                R.id.country_imageview);
                        countryImageView.setImageResource(selectedCountry
                                .getImageResource());

                        dialog.dismiss();
                        // The selection persists under the key "country"; the flag image was
                        // already updated above.
                        AppData.savePreference("country", selectedCountry.getId(), context);

                    }
                });

    }

 /**
 * Function to set the view components value
  * */
    private void setupViews(View rootView) {

        // update header
        MainActivity.updateHeader(getString(R.string.genres), true);

        AppData.updateFailureCount(true);

        context = getActivity().getApplicationContext();

        // Country and category lists are cached in AppData; each is loaded only when missing and
        // then read back after loading.
        countries = AppData.getCountryList();
        if (countries == null) {
            TypedArray countryImages = getResources().obtainTypedArray(
                    R.array.country_icon_array);
            AppData.loadCountries(context, countryImages);
            countries = AppData.getCountryList();
        }
        categories = AppData.getCategoryList();
        if (categories == null) {
            AppData.loadCategories(context);
            categories = AppData.getCategoryList();
        }

        ImageView countryImageView = (ImageView) getActivity().findViewById(
                R.id.country_imageview);
        String country = AppData.getSavedCountry(context);
        if (debug) {
            Log.v(logTag, "Selected Country : " + country);
        }

        if (countryImageView != null) {
            countryImageView.setVisibility(View.VISIBLE);
            // The flag is found by name: a saved value such as "XY" becomes the drawable name
            // "xy". getIdentifier returns 0 when no such drawable exists, and the "in" drawable is
            // shown instead.
            int resId = context.getResources().getIdentifier(
                    country.toLowerCase(), "drawable", context.getPackageName());
            if (resId == 0) {
                Drawable image = getResources().getDrawable(R.drawable.in);
                countryImageView.setImageDrawable(image);
            } else {
                countryImageView.setImageResource(resId);
            }

        }

        // Set click event to country image
        countryImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });

        categoryList = (ListView) rootView
                .findViewById(R.id.category_listview);

        GenreAdapter genreAdapter = new GenreAdapter(context, categories);
        categoryList.setAdapter(genreAdapter);


        // Navigation from a category needs a network; without one only the alert is shown.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int i,
                                    long rowId) {

                if(AppData.isNetworkAvailable(getActivity())) {
                    Category category = categories.get(i);
                    if (category != null) {
                        // Row 0 opens the Top 100 chart; every other row searches by its category
                        // name.
                        if (i == 0) {
                            Top100Fragment fragment = new Top100Fragment();
                            ((MainActivity)getActivity()).showFragment(fragment, true, "ItuneTopFragment");
                        } else {
                            // These settings carry the search term and the source "ItuneSearch" to
                            // the search screen opened next.
                            AppData.putSetting("search_song", category.getName());
                            AppData.putSetting("from_search", "ItuneSearch");
                            MusicSearchFragment fragment = new MusicSearchFragment();
                            ((MainActivity)getActivity()).showFragment(fragment, true, "SearchFragment");
                        }
                    }
                }else{
                    String msg = getResources().getString(R.string.internet_message);
                    AppData.showAlertDialog(getActivity(), msg, false);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_genres, container,
                false);
        setupViews(rootView);
        return rootView;
    }
}
