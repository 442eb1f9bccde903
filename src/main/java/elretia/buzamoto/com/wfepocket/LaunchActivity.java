/*
 * Loads the bundled barrel list from a raw JSON resource, turns each inner array into an Entry,
 * and gives the same list to two adapters: the RecyclerView list and the autocomplete search
 * field, which also gets the barrel numbers. Each edit of the search text is lowercased, passed to
 * the list adapter's updateEntriesForPrefix, and the list is redrawn. showDetail hands one Entry
 * to a BottleFragment dialog under the tag "detail", the tag the tests use to find it.
 */
package elretia.buzamoto.com.wfepocket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import wfe.buzamoto.com.wfepocket.model.Entry;

/**
 * Start of the app: lists the bundled barrels, filters them as the search text changes and opens
 * a barrel's detail dialog.
 */
public class LaunchActivity extends AppCompatActivity {
    private BottleCompleteRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        List<Entry> entries = new ArrayList<>();
        List<String> barrelNumbers = new ArrayList<>();
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.bottles), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // resource as one string; an empty resource would make next() throw
            // NoSuchElementException.
            JSONArray items = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < items.length(); i++) {
                Entry entry = new Entry(items.getJSONArray(i));
                entries.add(entry);
                // barrelNumbers stays index-aligned with entries, so position i in one list names
                // the same barrel in the other.
                barrelNumbers.add(entry.barrel_number);
            }
        } catch (JSONException e) {
            // Bad bundled JSON stops startup instead of showing a partial list; wrapping it
            // unchecked keeps onCreate's signature.
            throw new IllegalStateException("Bundled bottle data is malformed", e);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bottle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BottleCompleteRecyclerAdapter(this, R.layout.bottle_autocomplete,
                R.id.inline_bottle_number, entries, recyclerView);
        recyclerView.setAdapter(mAdapter);

        AutocompleteInputView search = (AutocompleteInputView) findViewById(R.id.search);
        search.setAdapter(new BottleCompleteAdapter(this, R.layout.bottle_autocomplete,
                R.id.inline_bottle_number, entries, barrelNumbers));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lowercased before it reaches the adapter, so typing "Liquor" and
                // "liquor" give the same list.
                mAdapter.updateEntriesForPrefix(s.toString().toLowerCase());
                // notifyDataSetChanged makes the RecyclerView rebind every visible row after the
                // entry set was replaced.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void showDetail(Entry entry) {
        BottleFragment fragment = new BottleFragment();
        fragment.mEntry = entry;
        // The "detail" tag is how callers and tests find this dialog again through
        // getFragmentManager().
        fragment.show(getFragmentManager(), "detail");
    }
}
