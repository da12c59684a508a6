/*
 * Shows the user's completed orders in a swipe-to-refresh list, fetched on a background OrdersTask
 * with the "order" request and type "completed", and opens OrderDetailActivity for a tapped row.
 * onCreateView starts the first load; swipes and refresh() from MenuActivity.RefreshFragment
 * reload through initiateRefresh, which an isRunning flag guards against overlapping loads. Each
 * successful load builds a new OrdersAdapter and attaches it to the list, and an empty result puts
 * a message into the list's empty TextView. onDetach cancels a load still in flight.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link OrdersHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class OrdersHistoryFragment extends Fragment implements AbsListView.OnItemClickListener, MenuActivity.RefreshFragment {

    public static final String TAG = "AllORdersFragment";


    Activity activity;
    TextView mEmptyText;
    private OrdersAdapter mAdapter;
    View progressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept so initiateRefresh and onDetach can check whether a load is in progress.
     */
    OrdersTask task;

    /**
     * A swipe passes false since the swipe spinner already shows progress; refresh() passes true
     * to show the progress bar as well.
     */
    void initiateRefresh(boolean showProgress){
        if (task == null || !task.isRunning) {
            task = new OrdersTask(showProgress);
            task.execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here because mSwipeRefreshLayout is assigned in onCreateView, which runs
        // first.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        initiateRefresh(false);
                    }
                });
        // The load started in onCreateView is already running, so the spinner is shown until
        // OrdersTask finishes or is cancelled.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrdersHistoryFragment.
     */
    public static OrdersHistoryFragment newInstance(String param1, String param2) {
        OrdersHistoryFragment fragment = new OrdersHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }



    public OrdersHistoryFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_allorders, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        // Cleared at the start of each load and given the no-orders text only when a successful
        // load returns nothing.
        mEmptyText = (TextView) view.findViewById(android.R.id.empty);
        progressBar = view.findViewById(R.id.progressBar);

        mSwipeRefreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.orange,
                R.color.green,
                R.color.orange,
                R.color.green);

        mListView.setOnItemClickListener(this);

        activity = getActivity();

        // The first load bypasses the isRunning guard and shows the progress bar; no adapter is
        // set until it succeeds.
        task = new OrdersTask(true);
        task.execute();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // cancel(true) makes onCancelled run instead of onPostExecute, which resets the spinner
        // and isRunning.
        if (task != null && task.isRunning)
            task.cancel(true);

        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "onItemClick id: "+id);
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // id is what the list reports for the row, which AdapterView takes from the adapter's
        // getItemId.
        intent.putExtra("orderId", id);
        startActivityForResult(intent, 1);
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void refresh() {
        initiateRefresh(true);
    }

    /**
     * Loads completed orders; doInBackground returns an empty string on success or the text for a
     * toast, and leaves list null on failure.
     */
    public class OrdersTask extends AsyncTask<Void, Void, String> {

        List<OrderListItem> list;
        public boolean isRunning = false;
        boolean showProgress;

        OrdersTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;

            mEmptyText.setText("");
            if (showProgress)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();
            String userKey = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", "");
            par.add(new BasicNameValuePair("user_key", userKey));
            // Restricts the server's order list to completed orders.
            par.add(new BasicNameValuePair("type", "completed"));

            String result = "";
            try {
                String s = HttpRequest.execute(par, "order", true);
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("result")) {
                    list = new ArrayList<>();

                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    for (int i=0; i<jsonArray.length(); i++) {
                        list.add(new OrderListItem(jsonArray.getJSONObject(i)));
                    }
                } else {
                    result = jsonObject.getString("error_description");

                    // This one error_description means no orders: the list becomes empty and the
                    // result is cleared so it is shown as an empty state, not as an error toast.
                    if (result.equalsIgnoreCase("Пусто.")) {
                        list = new ArrayList<>();
                        result = "";
                    }
                }
            } catch (Exception e) {
                // Network, JSON and missing-key failures all end up as the same generic error
                // text.
                e.printStackTrace();
                result = "server request error";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

            if (result.isEmpty() && list != null) {
                // A fresh adapter replaces the old one on every successful load, so mAdapter is
                // null until the first success. With 5 rows the list shows 5 items; with 0 rows it
                // shows none and the empty text is set below.
                mAdapter = new OrdersAdapter(activity.getLayoutInflater(), list, null);
                mListView.setAdapter(mAdapter);

                if (list.size() == 0)
                    mEmptyText.setText(R.string.no_orders);
            } else {
                // On error the previous adapter, if any, stays attached, so the last successful
                // list remains visible.
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }

            isRunning = false;
        }

        @Override
        protected void onCancelled() {
            // Same cleanup as onPostExecute, so a cancelled load leaves no spinner running and
            // allows a later refresh to start.
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            isRunning = false;
        }
    }

}
