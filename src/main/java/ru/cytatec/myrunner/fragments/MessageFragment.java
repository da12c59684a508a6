/*
 * Shows the user's messages in a swipe-to-refresh list, loading them from the server's "message"
 * request on a background MessagesTask and deleting single messages through "delete_message" on a
 * DeleteMessagesTask. onCreateView builds the views and an empty adapter and starts the first
 * load. Later loads come from a swipe, from refresh() called through MenuActivity.RefreshFragment,
 * and from returning from MessageActivity. Both tasks drive the fragment's shared progress bar and
 * refresh spinner, and each has an isRunning flag that stops a second copy of the same task from
 * starting while one runs; onDetach cancels whichever is still running.
 */
package ru.cytatec.myrunner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import classes.Constants;
import classes.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.cytatec.myrunner.MenuActivity;
import ru.cytatec.myrunner.MessageActivity;
import ru.cytatec.myrunner.R;
import ru.cytatec.myrunner.adapters.MessagesAdapter;

import utils.HttpRequest;

public class MessageFragment extends Fragment implements AbsListView.OnItemClickListener, View.OnClickListener, MenuActivity.RefreshFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Captured in onCreateView and used by both tasks to read the stored user key and to show
     * toasts.
     */
    Activity activity;
    private MessagesAdapter mAdapter;
    View progressBar;
    View emptyText;
    /**
     * Kept so initiateRefresh and onDetach can see whether a load is still in flight.
     */
    MessagesTask task;
    DeleteMessagesTask deleteMessagesTask;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered here rather than at creation because mSwipeRefreshLayout is
        // only assigned in onCreateView, which runs before onViewCreated.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        initiateRefresh(false);
                    }
                });
        // onCreateView has already started a load, so the spinner is shown at once; MessagesTask
        // turns it off in onPostExecute or onCancelled.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Starts a load only when no MessagesTask is running, so repeated swipes or menu refreshes
     * collapse into one request. A swipe passes false because the swipe spinner already shows
     * activity, while refresh() passes true to show the progress bar.
     */
    void initiateRefresh(boolean showProgress){
        // isRunning is set in onPreExecute, which execute() runs on the calling UI thread before
        // returning, so a call straight after sees the flag already true.
        if (task == null || !task.isRunning) {
            task = new MessagesTask(showProgress);
            task.execute();
        }
    }

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageFragment.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so they are restored when the framework recreates the fragment
        // through the empty constructor.
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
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
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        emptyText = view.findViewById(R.id.emptyText);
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

        // The list starts empty and is filled by MessagesTask through setList. The fragment is
        // handed to the adapter as a click listener; onClick expects imgDelete views whose tag
        // holds the message id.
        mAdapter = new MessagesAdapter(activity.getLayoutInflater(), new ArrayList<Message>(), this);
        mListView.setAdapter(mAdapter);

        // The first load bypasses initiateRefresh and replaces task unconditionally, showing the
        // progress bar.
        task = new MessagesTask(true);
        task.execute();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // cancel(true) interrupts the background thread, and onCancelled then runs instead of
        // onPostExecute, hiding the progress UI and clearing isRunning.
        if (task != null && task.isRunning)
            task.cancel(true);
        if (deleteMessagesTask != null && deleteMessagesTask.isRunning)
            deleteMessagesTask.cancel(true);

        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = mAdapter.getItem(position);
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("messageId", message.id);
        intent.putExtra("dateTime", message.getDateStr());
        intent.putExtra("message", message.text);
        // This request code is what onActivityResult matches. The list is reloaded whatever the
        // result code, so changes made in MessageActivity show up.
        startActivityForResult(intent, Constants.MESSAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constants.MESSAGE:
                refresh();
                break;
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Has an effect only if the list has an empty view set and it is a TextView; otherwise the
        // call does nothing.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgDelete:
                // The cast unboxes the tag as a Long, so a tag of another type throws
                // ClassCastException and a missing tag throws NullPointerException.
                long id = (long) v.getTag();
                // Only one delete runs at a time; taps on other delete buttons while it runs are
                // dropped, not queued.
                if (deleteMessagesTask == null || !deleteMessagesTask.isRunning) {
                    deleteMessagesTask = new DeleteMessagesTask(id);
                    deleteMessagesTask.execute();
                }
                break;


        }
    }

    @Override
    public void refresh() {
        initiateRefresh(true);
    }

    /**
     * Loads the message list; doInBackground returns an empty string on success or the text to
     * show in a toast, and fills list only when there is something to display.
     */
    public class MessagesTask extends AsyncTask<Void, Void, String> {

        /**
         * Stays null when the request fails, which makes onPostExecute take the toast branch.
         */
        List<Message> list;
        public boolean isRunning = false;
        boolean showProgress;

        MessagesTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;

            // The empty-state text is hidden while loading and shown again only if the new list
            // turns out empty.
            emptyText.setVisibility(View.GONE);
            if (showProgress)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();
            String userKey = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", "");
            par.add(new BasicNameValuePair("user_key", userKey));

            String result = "";
            try {
                // Any failure in the request, in parsing, or a missing "result" key lands in the
                // catch block and becomes the generic error text.
                final String s = HttpRequest.execute(par, "message", true);
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("result")) {
                    list = new ArrayList<>();

                    JSONArray jsonArray = jsonObject.getJSONArray("messages");
                    for (int i=0; i<jsonArray.length(); i++) {
                        list.add(new Message(jsonArray.getJSONObject(i)));
                    }
                    // Ordering comes from Message's own Comparable implementation.
                    Collections.sort(list);
                } else {
                    result = jsonObject.getString("error_description");

                    // This one error_description is treated as "no messages" rather than an error:
                    // the list becomes empty and the result is cleared, so onPostExecute shows the
                    // empty text instead of a toast.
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

            // With 3 messages the adapter gets all 3 and the empty text stays hidden; with the
            // empty-list case it gets 0 and the empty text appears; on any error a toast shows the
            // message and the previously shown list is kept.
            if (result.isEmpty() && list != null) {
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();

                if (list.size() == 0)
                    emptyText.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }

            isRunning = false;
        }

        @Override
        protected void onCancelled() {
            // Mirrors the cleanup in onPostExecute so the spinner and flag are reset even when the
            // fragment detaches mid-load.
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            isRunning = false;
        }
    }

    /**
     * Deletes one message by id on the server and, on success, removes it from the adapter locally
     * instead of reloading the whole list.
     */
    public class DeleteMessagesTask extends AsyncTask<Void, Void, String> {

        long id;
        /**
         * Set only when the server reports success; onPostExecute needs both this flag and an
         * empty result string before removing the item.
         */
        boolean result = false;
        public boolean isRunning = false;


        DeleteMessagesTask(long id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();
            String userKey = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", "");
            // The id is sent as its decimal text, for example 42 becomes "42".
            par.add(new BasicNameValuePair("id", ""+id));
            par.add(new BasicNameValuePair("user_key", userKey));

            String resultStr = "";
            try {
                String s = HttpRequest.execute(par, "delete_message", false);
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getBoolean("result")) {
                    result = true;
                } else {
                    resultStr = jsonObject.getString("error_description");
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultStr = "server request error";
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

            if (result.isEmpty() && this.result) {
                // Removes by message id, not by list position, so rows shifting since the tap do
                // not remove the wrong message.
                mAdapter.remove(id);
                mAdapter.notifyDataSetChanged();
            } else {
                // On failure the row stays in the list and the server's error text, or the generic
                // request error, is shown.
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

}
