/*
 * One instance per catalogue type, with the type passed in its arguments. The list loads on the
 * first THEMES or ICONS event that matches its type. Each response replaces items, then every
 * item's installed flag is recomputed and the adapter redraws. items is shared by the click
 * handler, the adapter and markInstalled.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import app.theme.R;
import app.theme.fragment.ThemeObj;
import app.theme.fragment.ThemeObj.ThemeData;
import app.theme.the.tattoo.hand.temptedlips.MainApp;

/**
 * A catalogue tab (101 themes, 102 icons): the theme server's list, loaded when the tab is first
 * shown. Each row has the item's name, its new mark and whether it is installed; a tap opens the
 * item (the installed app, else its download address "d") and cancels its new mark.
 */
public class CatalogFragment extends Fragment implements TabEventBus.Tab {
    private int type;
    /**
     * Null until the first load, then an empty array while the request runs, on failure, or when
     * the answer has no data.
     */
    private ThemeData[] items;
    private final CatalogAdapter adapter = new CatalogAdapter();

    public static CatalogFragment newInstance(int type) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        ListView list = (ListView) inflater.inflate(R.layout.fragment_catalog, container, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, since the adapter shows items in array
                // order.
                open(items[position]);
            }
        });
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabEventBus.getInstance(getActivity()).addTab(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TabEventBus.getInstance(getActivity()).removeTab(this);
    }

    @Override
    public void onTabEvent(int event) {
        // Each tab reacts only to the event for its own type.
        if ((event == TabEventBus.THEMES && type == 101) || (event == TabEventBus.ICONS && type == 102)) {
            if (items == null) {
                load();
            }
        } else if (event == TabEventBus.RESUMED && items != null) {
            // An item may have been installed while the screen was away.
            markInstalled();
        }
    }

    private void load() {
        // Set before the request so that a repeated event does not start a second load. On error
        // it stays empty.
        items = new ThemeData[0];
        // For example, with type 101 the address is CATALOG_URL followed by
        // "101&pkg=…&vc=…&lang=…&sdk=…".
        String url = UrlConstants.CATALOG_URL + type + "&" + DeviceParams.getQueryString(getActivity());
        MainApp.getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ThemeObj obj = new Gson().fromJson(response, ThemeObj.class);
                        // An answer with an error code carries no data.
                        items = obj.data == null ? new ThemeData[0] : obj.data;
                        markInstalled();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d("CatalogFragment", "list " + type + " failed: " + error);
                    }
                }));
    }

    private void markInstalled() {
        for (ThemeData item : items) {
            // Each item's k is checked as a package name.
            item.installed = LauncherUtils.isPackageInstalled(getActivity(), item.k);
        }
        adapter.notifyDataSetChanged();
    }

    private void open(ThemeData item) {
        // The new mark is cancelled before the redraw, so the row drops it at once.
        item.cancelFlag();
        adapter.notifyDataSetChanged();
        Context context = getActivity();
        // An installed app may have no launch intent; a null intent falls back to the download
        // address d.
        Intent intent = item.installed ? context.getPackageManager().getLaunchIntentForPackage(item.k) : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.d));
        }
        startActivity(intent);
    }

    private class CatalogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows before the first load.
            return items == null ? 0 : items.length;
        }

        @Override
        public ThemeData getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when there is one.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_item, parent, false);
            ThemeData item = items[position];
            ((TextView) view.findViewById(R.id.name)).setText(item.n);
            // The new mark is shown only when the flag equals 1.
            view.findViewById(R.id.new_mark).setVisibility(item.getNewFlag() == 1 ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.installed)).setText(item.installed ? R.string.installed : R.string.not_installed);
            return view;
        }
    }
}
