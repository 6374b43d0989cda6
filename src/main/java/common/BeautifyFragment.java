/*
 * Builds the first tab, with a status line and an Apply button that calls MainActivity.applyTheme.
 * It listens on TabEventBus from onActivityCreated until onDestroyView. updateStatus runs on the
 * RESUMED, APPLIED and CHOOSE_HOME events and also from MainHandler's message 3. It shows one of
 * three launcher states.
 */
package common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.R;
import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/** The first tab: the theme's preview, the launcher's state and the Apply button. */
public class BeautifyFragment extends Fragment implements TabEventBus.Tab {
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beautify, container, false);
        status = view.findViewById(R.id.status);
        view.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).applyTheme();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabEventBus.getInstance(getActivity()).addTab(this);
        updateStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TabEventBus.getInstance(getActivity()).removeTab(this);
        // Cleared so that updateStatus returns early once the view is gone.
        status = null;
    }

    @Override
    public void onTabEvent(int event) {
        if (event == TabEventBus.RESUMED || event == TabEventBus.APPLIED || event == TabEventBus.CHOOSE_HOME) {
            updateStatus();
        }
    }

    /** Shows whether the launcher is connected, only installed, or missing (with its download address). */
    public void updateStatus() {
        // Before the view exists onActivityCreated does it.
        if (status == null) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        String home = MainActivity.readHomePackage(activity);
        // Falls back to the package name when no label is known.
        String label = TextUtils.isEmpty(MainActivity.getLabel(activity)) ? home : MainActivity.getLabel(activity);
        // A live service connection is reported first, before any install check.
        if (activity.remoteService != null) {
            status.setText(getString(R.string.launcher_connected, label));
        } else if (!TextUtils.isEmpty(home) && LauncherUtils.isPackageInstalled(activity, home)) {
            status.setText(getString(R.string.launcher_not_connected, label));
        } else {
            String url = MainActivity.getRequestUrl(activity);
            // A null address is shown as empty text.
            status.setText(getString(R.string.launcher_missing, url == null ? "" : url));
        }
    }
}
