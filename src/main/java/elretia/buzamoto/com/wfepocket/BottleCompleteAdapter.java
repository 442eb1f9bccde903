/*
 * Adapter for an autocomplete dropdown of barrel numbers, where each row shows details of the
 * matching Entry. The constructor copies the given strings into a shown list and a master list.
 * The filter matches typed prefixes against the master list on a worker thread, and publishResults
 * refills the shown list that getCount, getItem and getView read. Rows look up their Entry by
 * barrel number in the entries list.
 */
package elretia.buzamoto.com.wfepocket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wfe.buzamoto.com.wfepocket.model.Entry;

public class BottleCompleteAdapter extends ArrayAdapter<String> {
    Context context;
    int resource, textViewResourceId;
    /**
     * strings is what the dropdown shows, strings_All keeps every barrel number for filtering, and
     * strings_Suggestion is scratch space reused by each filtering pass.
     */
    private final List<String> strings, strings_All, strings_Suggestion;
    List<Entry> entries;

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public String getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BottleCompleteAdapter(Context context, int resource, int textViewResourceId, List<Entry> entries, List<String> strings) {
        super(context, resource, textViewResourceId, strings);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        // Counts and items come from these copies, not from the list handed to super, so filtering
        // never alters the caller's list.
        this.strings = new ArrayList<>(strings);
        this.strings_All = new ArrayList<>(strings);
        this.strings_Suggestion = new ArrayList<>();
        this.entries = entries;
    }

    /**
     * Returns the first entry with this barrel number, or null. An entry with a null barrel_number
     * throws here.
     */
    private Entry entryForBarrelNum(String barrelNum) {
        for (int j=0; j < entries.size(); j++) {
            final Entry entry = entries.get(j);
            if (entry.barrel_number.equals(barrelNum)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is, and the fields below are set only when an entry is
        // found, so when no entry matches the views keep whatever the reused row showed.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bottle_autocomplete, parent, false);
        }

        TextView mBottleNumView = (TextView) view.findViewById(R.id.inline_bottle_number);
        TextView mBuyerView = (TextView) view.findViewById(R.id.inline_buyer);
        TextView mBottleInfoView = (TextView) view.findViewById(R.id.inline_bottleinfo);
        ImageView mCameraView = (ImageView) view.findViewById(R.id.minicamera);

        String barrelNum = getItem(position);

        Entry item = entryForBarrelNum(barrelNum);
        if (item != null) {

            // The camera icon shows only when the entry has at least one image.
            if (item.imageURLs.isEmpty()) {
                mCameraView.setVisibility(View.GONE);
            } else {
                mCameraView.setVisibility(View.VISIBLE);
            }

            mBottleNumView.setText(item.barrel_number);
            mBuyerView.setText(item.buyer);

            // An "Unknown" produced count is left out. Age "12" and proof "110" give "12 years
            // /110pf", while a count of "240" gives "12 years /110pf /240 bottles".
            if (item.bottles_produced.equals("Unknown")) {
                String bottleInfo = (item.age + " years /");
                bottleInfo += (item.proof + "pf");
                mBottleInfoView.setText(bottleInfo);
            } else {
                String bottleInfo = (item.age + " years /");
                bottleInfo += (item.proof + "pf /");
                bottleInfo += (item.bottles_produced + " bottles");
                mBottleInfoView.setText(bottleInfo);
            }

        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                return (String) resultValue;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive prefix test, so "ab" matches "AB12" but not
                // "1AB".
                if(constraint != null) {
                    System.out.println(strings_All);
                    strings_Suggestion.clear();
                    for (String barrelNum : strings_All) {
                        if(barrelNum.toLowerCase().startsWith(constraint.toString().toLowerCase())){
                            strings_Suggestion.add(barrelNum);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    // A copy is published so that the next pass clearing strings_Suggestion does
                    // not change results already handed out.
                    filterResults.values = new ArrayList<>(strings_Suggestion);
                    filterResults.count = strings_Suggestion.size();
                    return filterResults;
                } else {
                    // A null constraint yields empty results with count 0, and publishResults then
                    // shows the full list.
                    return new FilterResults();
                }
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // strings is cleared first and then refilled from the results, or from strings_All
                // when the constraint is null. It stays empty when a non-null constraint matched
                // nothing.
                strings.clear();
                if(results != null && results.count > 0) {


                    List<?> result = (List<?>) results.values;
                    for (Object object : result) {
                        if(object instanceof String ){
                            strings.add((String) object);
                        }
                    }
                } else if(constraint == null){
                    strings.addAll(strings_All);
                }
                // Makes the dropdown re-read getCount and getItem.
                notifyDataSetChanged();
            }
        };
    }

}
