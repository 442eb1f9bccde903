/*
 * Adapter that shows Entry rows in a RecyclerView and narrows them by a typed prefix.
 * originalEntries keeps the full list while entries holds what is shown. updateEntriesForPrefix
 * swaps entries for a filtered list, and onBindViewHolder, getItemCount and the click listener all
 * read that current list. A tap maps the row's view back to its position in entries and passes
 * that Entry to the hosting LaunchActivity.
 */
package elretia.buzamoto.com.wfepocket;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wfe.buzamoto.com.wfepocket.model.Entry;

public class BottleCompleteRecyclerAdapter extends RecyclerView.Adapter<BottleCompleteRecyclerAdapter.EntryViewHolder> {

    Context context;
    int resource, textViewResourceId;
    /**
     * Both start as the same list object; only entries is ever reassigned, so originalEntries
     * stays the full set for every later search.
     */
    List<Entry> originalEntries;
    List<Entry> entries;
    RecyclerView mRecyclerView;

    public int getCount() {
        return entries.size();
    }


    public BottleCompleteRecyclerAdapter(Context context, int resource, int textViewResourceId, List<Entry> entries, RecyclerView rView) {
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.entries = entries;
        this.originalEntries = entries;
        this.mRecyclerView = rView;
    }

    /**
     * Each field is lowercased but the prefix is not, so callers pass a lowercase prefix, and an
     * uppercase letter in it never matches. The method does not notify the adapter, so the
     * RecyclerView shows the new list only after the caller refreshes it.
     */
    public void updateEntriesForPrefix(String prefix) {
        List<Entry> barrelNumberEntries = new ArrayList<>();
        List<Entry> buyerEntries = new ArrayList<>();
        List<Entry> bottleNameEntries = new ArrayList<>();
        List<Entry> proofEntries = new ArrayList<>();

        for (int j=0; j < originalEntries.size(); j++) {
            Entry e = originalEntries.get(j);
            if (e.barrel_number.toLowerCase().startsWith(prefix)) {
                barrelNumberEntries.add(e);
            }
            if (e.buyer.toLowerCase().startsWith(prefix)) {
                buyerEntries.add(e);
            }
            if (e.bottle_name.toLowerCase().startsWith(prefix)) {
                bottleNameEntries.add(e);
            }
            if (e.proof.toLowerCase().startsWith(prefix)) {
                proofEntries.add(e);
            }
        }

        // Only one group is kept, chosen in the order barrel number, buyer, bottle name, proof.
        // Prefix "12" matching barrel "1234" and proof "120" keeps just the barrel match. When
        // nothing matches, entries becomes the empty proof list.
        if (!barrelNumberEntries.isEmpty()) {
            entries = barrelNumberEntries;
        } else if (!buyerEntries.isEmpty()) {
            entries = buyerEntries;
        } else if (!bottleNameEntries.isEmpty()) {
            entries = bottleNameEntries;
        } else {
            entries = proofEntries;
        }
    }

    private Entry entryForBarrelNum(String barrelNum) {
        for (int j=0; j < originalEntries.size(); j++) {
            final Entry entry = originalEntries.get(j);
            if (entry.barrel_number.equals(barrelNum)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        //inflate your layout and pass it to view holder
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottle_autocomplete, parent, false);
        // Each created row gets its own listener, which finds the position at click time, so
        // recycled rows still report the right entry.
        itemView.setOnClickListener(new MyOnClickListener());
        return new EntryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        Entry item = entries.get(position);
        if (item != null) {

            if (item.imageURLs.isEmpty()) {
                holder.mCameraView.setVisibility(View.GONE);
            } else {
                holder.mCameraView.setVisibility(View.VISIBLE);
            }

            holder.mBottleNumView.setText(item.barrel_number);
            holder.mBuyerView.setText(item.buyer);

            // Same row text as the dropdown: an "Unknown" count drops the bottles part, giving for
            // example "12 years /110pf".
            if (item.bottles_produced.equals("Unknown")) {
                String bottleInfo = (item.age + " years /");
                bottleInfo += (item.proof + "pf");
                holder.mBottleInfoView.setText(bottleInfo);
            } else {
                String bottleInfo = (item.age + " years /");
                bottleInfo += (item.proof + "pf /");
                bottleInfo += (item.bottles_produced + " bottles");
                holder.mBottleInfoView.setText(bottleInfo);
            }

        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {
        TextView mBottleNumView;
        TextView mBuyerView;
        TextView mBottleInfoView;
        ImageView mCameraView;

        public EntryViewHolder(View view) {
            super(view);

            mBottleNumView = (TextView) view.findViewById(R.id.inline_bottle_number);
            mBuyerView = (TextView) view.findViewById(R.id.inline_buyer);
            mBottleInfoView = (TextView) view.findViewById(R.id.inline_bottleinfo);
            mCameraView = (ImageView) view.findViewById(R.id.minicamera);
        }
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The layout position of the clicked child indexes into entries, which is the filtered
            // list now on screen.
            int itemPosition = mRecyclerView.getChildLayoutPosition(v);

            System.out.println("itemPosition " + itemPosition);
            ((LaunchActivity) context).showDetail(entries.get(itemPosition));
        }

    }
}
