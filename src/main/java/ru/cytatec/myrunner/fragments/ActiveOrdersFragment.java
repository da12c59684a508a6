/*
 * Shows the current user's active orders in a pull-to-refresh list and opens a detail screen for a
 * tapped row. Each load runs in an OrdersTask. The task posts the stored user_key with type
 * "active", turns the JSON rows into OrderListItem objects and binds them on the main thread. Its
 * isRunning flag lets initiateRefresh skip a new load while one is still running. Loads start when
 * the view is built, on a swipe, and when the host calls refresh, and detaching cancels a running
 * load.
 */
package ru.cytatec.myrunner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import classes.OrderListItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.cytatec.myrunner.MenuActivity;
import ru.cytatec.myrunner.OrderDetailActivity;
import ru.cytatec.myrunner.R;
import ru.cytatec.myrunner.adapters.OrdersAdapter;

import utils.HttpRequest;

/**
 * Implements RefreshFragment so the host MenuActivity can ask for a reload through refresh().
 */
public class ActiveOrdersFragment extends Fragment implements AdapterView.OnItemClickListener, MenuActivity.RefreshFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OrdersAdapter mAdapter;
    private AbsListView mListView;
    TextView mEmptyText;
    View progressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    public static final String TAG = "AllORdersFragment";
    Activity activity;
    /**
     * Holds the most recent load. It is replaced by each load that starts and is null only before
     * the first view is built.
     */
    OrdersTask task;


    public static ActiveOrdersFragment newInstance(String param1, String param2) {
        ActiveOrdersFragment fragment = new ActiveOrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ActiveOrdersFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allorders, container, false);
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mEmptyText = (TextView) view.findViewById(android.R.id.empty);
        progressBar = view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.orange, R.color.green);

        mListView.setOnItemClickListener(this);
        // Stored before the first task starts, because doInBackground reads preferences through it
        // and onPostExecute uses it for the adapter and toasts.
        activity = getActivity();
        // The first load shows the progress bar. onViewCreated also turns on the swipe spinner,
        // and this task clears both when it finishes or is cancelled.
        task = new OrdersTask(true);
        task.execute();

        return view;
    }

    /**
     * A call made while a load is running is dropped, not queued. For example, a swipe during the
     * first load only leaves its spinner, and that load's onPostExecute then stops it.
     */
    void initiateRefresh(boolean showProgress) {
        // Start a new load only if none is in progress
        if (task == null || !task.isRunning) {
            task = new OrdersTask(showProgress);
            task.execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // false keeps the centre progress bar hidden, because the swipe gesture
                        // already shows its own spinner.
                        initiateRefresh(false);
                    }
                }
        );

        // The spinner is cleared by the OrdersTask started in onCreateView, whose callbacks run
        // later on the main thread.
        mSwipeRefreshLayout.setRefreshing(true);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // cancel(true) may interrupt the request thread. AsyncTask then calls onCancelled instead
        // of onPostExecute, so no result is bound to the views of a detached fragment.
        if (task != null && task.isRunning) task.cancel(true);
        super.onDetach();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "onItemClick id: " + id);
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // The adapter-supplied row id is passed on unchanged as the long orderId extra.
        intent.putExtra("orderId", id);
        startActivityForResult(intent, 1);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    public class OrdersTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in onPreExecute and cleared in onPostExecute or onCancelled. initiateRefresh and
         * onDetach read it.
         */
        public boolean isRunning = false;
        boolean showProgress;

        OrdersTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        /**
         * Filled by doInBackground and read by onPostExecute. It stays null when the server
         * reports an error, which is how a failed load is told apart from an empty one.
         */
        List<OrderListItem> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mEmptyText.setText("");
            isRunning = true;
            if (showProgress) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            List<NameValuePair> par = new ArrayList<>();

            // When no user_key is stored, the preference default is sent instead.
            String user_key = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", "");
            par.add(new BasicNameValuePair("user_key", user_key));
            par.add(new BasicNameValuePair("type", "active"));


            String s;
            String result = "";
            try {
                s = HttpRequest.execute(par, "order", true);

                JSONObject jsonObject = new JSONObject(s);
                // A true "result" means "rows" holds the orders. For example, three objects in
                // rows give a list of three OrderListItem entries in server order.
                if (jsonObject.getBoolean("result")) {
                    list = new ArrayList<OrderListItem>();
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new OrderListItem(jsonArray.getJSONObject(i)));
                    }
                } else {
                    result = jsonObject.getString("error_description");
                    // This particular error_description is treated as an empty order list rather
                    // than an error, so the empty-state text is shown instead of a toast.
                    if (result.equalsIgnoreCase("Пусто.")) {
                        list = new ArrayList<OrderListItem>();
                        result = "";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether from the request, a missing key or a bad row, makes
                // result non-empty. onPostExecute then shows a toast and skips binding.
                result = "server request error";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            // Success needs both an empty result and a list, which covers a list with rows and the
            // empty-list case above.
            if (result.isEmpty() && list != null) {
                // A fresh adapter replaces the old one on every successful load, with null as the
                // adapter's third argument.
                mAdapter = new OrdersAdapter(activity.getLayoutInflater(), list, null);
                mListView.setAdapter(mAdapter);
                if (list.size() == 0) {
                    mEmptyText.setText(getString(R.string.no_orders));
                }


            } else {
                // On failure, the previously bound adapter, if any, stays on screen.
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }

            isRunning = false;
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            isRunning = false;
        }
    }

    @Override
    public void refresh() {
        // A refresh triggered by the host shows the progress bar, unlike a swipe.
        initiateRefresh(true);
    }
}
