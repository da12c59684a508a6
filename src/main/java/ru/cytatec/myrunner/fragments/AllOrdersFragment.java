/*
 * Lists new orders the user can take, lets the user confirm taking one from a control in its row,
 * and reloads after a confirmation or a successful detail screen. OrdersTask posts the stored
 * user_key with type "new" and binds the parsed rows, keeping one OrdersAdapter across reloads.
 * DeliverConfirmationTask posts the row's id to take_order and, on success, starts a fresh
 * OrdersTask. Every start point except the first load checks both tasks' isRunning flags, so a
 * list load and a confirmation are not started over each other. onDetach cancels whichever task is
 * running.
 */
package ru.cytatec.myrunner.fragments;

import android.app.Activity;
import android.content.Context;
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
 * Implements View.OnClickListener for the take control inside rows, and RefreshFragment so the
 * host can ask for a reload.
 */
public class AllOrdersFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, MenuActivity.RefreshFragment {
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
     * Request code for the detail screen. onActivityResult reloads only for this code combined
     * with RESULT_OK.
     */
    static final int ORDER_DETAILS = 1;
    OrdersTask task;
    /**
     * Null until the first take click. It is kept afterwards so its isRunning flag keeps gating
     * list reloads.
     */
    DeliverConfirmationTask deliverConfirmationTask = null;


    public static AllOrdersFragment newInstance(String param1, String param2) {
        AllOrdersFragment fragment = new AllOrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AllOrdersFragment() {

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
        activity = getActivity();
        // The first load shows the progress bar. onViewCreated also turns on the swipe spinner,
        // and this task clears both when it finishes or is cancelled.
        task = new OrdersTask(true);
        task.execute();

        return view;
    }

    /**
     * Example: a swipe during a confirmation starts nothing here. Its spinner is still stopped,
     * either by the OrdersTask that a successful confirmation starts or by the confirmation's own
     * failure branch.
     */
    void initiateRefresh(boolean showProgress) {
        // Start a new load only if neither the list load nor a confirmation is in progress
        if ((task == null || !task.isRunning) && (deliverConfirmationTask == null || !deliverConfirmationTask.isRunning)) {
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
        if (task != null && task.isRunning) task.cancel(true);
        // A cancelled confirmation never reaches onPostExecute, and its onCancelled does nothing,
        // so no list reload follows it.
        if (deliverConfirmationTask != null && deliverConfirmationTask.isRunning) deliverConfirmationTask.cancel(true);
        super.onDetach();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "onItemClick id: " + id);
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // The adapter-supplied row id is passed on unchanged as the long orderId extra.
        intent.putExtra("orderId", id);
        startActivityForResult(intent, ORDER_DETAILS);
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Needs onCreateView to have run. If the list has no empty view set, getEmptyView returns
        // null and the instanceof check makes this a no-op.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ORDER_DETAILS:
                    initiateRefresh(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llId:
                // The clicked row control must carry the id as a Long tag, because the cast
                // unboxes it directly.
                long id = (Long) v.getTag();

                // Uses the same gate as initiateRefresh, so a take click is ignored while a list
                // load or another confirmation is running.
                if ((task == null || !task.isRunning) && (deliverConfirmationTask == null || !deliverConfirmationTask.isRunning)) {
                    // The activity serves as the Context for reading preferences and showing the
                    // toast.
                    deliverConfirmationTask = new DeliverConfirmationTask(id, activity);
                    deliverConfirmationTask.execute();
                }
                break;
        }
    }

    public class DeliverConfirmationTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in onPreExecute and cleared at the start of onPostExecute.
         */
        boolean isRunning;
        long id;
        Context context;

        DeliverConfirmationTask(long id, Context context) {
            this.id = id;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            String user_key = PreferenceManager.getDefaultSharedPreferences(context).getString("user_key", "");

            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("user_key", user_key));
            // The id is sent as its decimal text, so 42 becomes "42".
            par.add(new BasicNameValuePair("order_id", "" + id));

            String s;
            String result = "";
            try {
                // Only the result flag is checked. A true result carries nothing else that this
                // code reads.
                s = HttpRequest.execute(par, "take_order", false);
                JSONObject jsonObject = new JSONObject(s);
                if (!jsonObject.getBoolean("result")) {
                    result = jsonObject.getString("error_description");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception turns into a non-empty message, which onPostExecute shows as a
                // toast instead of reloading.
                result = "server request error";
            }
            return result;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before initiateRefresh is called. Otherwise that call would see this task
            // still running and skip the reload.
            isRunning = false;
            if (result.isEmpty()) {
                // Success reloads with the progress bar visible, so the list reflects the taken
                // order.
                initiateRefresh(true);
            } else {
                // A refresh swiped meanwhile did not start, so its spinner stops here.
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class OrdersTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in onPreExecute and cleared in onPostExecute or onCancelled. initiateRefresh,
         * onClick and onDetach read it.
         */
        public boolean isRunning = false;
        boolean showProgress;

        OrdersTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        /**
         * Stays null when the server reports an error, which is how onPostExecute tells a failed
         * load from an empty one.
         */
        List<OrderListItem> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            mEmptyText.setText("");
            if (showProgress) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();

            String user_key = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", "");
            par.add(new BasicNameValuePair("user_key", user_key));
            // Asks for new orders, where ActiveOrdersFragment asks for "active".
            par.add(new BasicNameValuePair("type", "new"));

            String s;
            String result = "";
            try {
                s = HttpRequest.execute(par, "order", true);

                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("result")) {
                    list = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new OrderListItem(jsonArray.getJSONObject(i)));
                    }
                } else {
                    result = jsonObject.getString("error_description");
                    // This particular error_description is treated as an empty list rather than an
                    // error, so the empty-state text is shown instead of a toast.
                    if (result.equalsIgnoreCase("Пусто.")) {
                        list = new ArrayList<>();
                        result = "";
                    }
                }
            } catch (Exception e) {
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

                // After the first successful load, the same adapter is kept and only its list is
                // swapped, followed by a change notification.
                if (mAdapter != null) {
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // This fragment is passed as the adapter's third argument, where
                    // ActiveOrdersFragment passes null.
                    mAdapter = new OrdersAdapter(activity.getLayoutInflater(), list, AllOrdersFragment.this);
                    mListView.setAdapter(mAdapter);
                }

                if (list.size() == 0) {
                    mEmptyText.setText(R.string.no_orders);
                }
            } else {
                // On failure, the previously bound list stays on screen.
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
        // A refresh triggered by the host shows the progress bar and is skipped while either task
        // is running.
        initiateRefresh(true);
    }
}
