/*
 * Shows one direction of the user's balance history in a list. Section 1 reads the "out" array of
 * the server's balance object, and any other section number reads the "in" array. The section
 * number arrives through the newInstance arguments and is copied to type in onCreate.
 * onActivityCreated then starts a BalanceHistoryTask, which requests the balance endpoint, turns
 * each entry into a BalanceHistoryItem and binds the entries through the inner
 * BalanceHistoryAdapter. onDetach cancels a running load.
 */
package ru.cytatec.myrunner.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.cytatec.myrunner.R;

import utils.HttpRequest;

public class BalanceHistoryFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    ListView listView;
    BalanceHistoryAdapter mAdapter;
    Activity activity;
    View progressBar;
    TextView txvEmptyText;
    BalanceHistoryTask task;
    /**
     * Section number taken from the arguments. It stays 0 when none were given, which selects the
     * "in" array.
     */
    int type;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static BalanceHistoryFragment newInstance(int sectionNumber) {
        BalanceHistoryFragment fragment = new BalanceHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public BalanceHistoryFragment() {
    }

    @Override
    public void onDetach() {
        if (task != null && task.isRunning) task.cancel(true);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_balance_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = rootView.findViewById(R.id.progressBar);
        txvEmptyText = (TextView) rootView.findViewById(R.id.emptyText);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before the task starts, because doInBackground reads preferences through it
        // and onPostExecute uses it for the adapter and toasts.
        activity = getActivity();
        task = new BalanceHistoryTask();
        task.execute();
    }


    /**
     * BaseAdapter over the list the task built. The constructor stores that list reference
     * directly.
     */
    class BalanceHistoryAdapter extends BaseAdapter {
        List<BalanceHistoryItem> list;
        LayoutInflater layoutInflater;

        public BalanceHistoryAdapter(List<BalanceHistoryItem> list, LayoutInflater inflater) {
            this.list = list;
            this.layoutInflater = inflater;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public BalanceHistoryItem getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, because BalanceHistoryItem has no id field.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // A recycled row reuses the Holder stored in its tag and skips findViewById. A new row
            // inflates the layout and stores a fresh Holder.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.balance_history_item, null);

                holder = new Holder();

                holder.txvDate = (TextView) view.findViewById(R.id.txvDate);
                holder.txvSum = (TextView) view.findViewById(R.id.txvSum);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            BalanceHistoryItem item = getItem(i);
            holder.txvDate.setText(item.getDateStr());
            // Appends a fixed suffix to the integer sum, so 150 is shown as "150 руб.".
            holder.txvSum.setText(item.value + " руб.");

            return view;
        }

        class Holder {
            public TextView txvDate, txvSum;
        }
    }

    public class BalanceHistoryTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in onPreExecute and cleared in onPostExecute or onCancelled. onDetach reads it.
         */
        public boolean isRunning = false;

        /**
         * Stays null when the server reports an error, which is how onPostExecute tells a failed
         * load from an empty one.
         */
        List<BalanceHistoryItem> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            txvEmptyText.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();

            String user_key = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", "");
            par.add(new BasicNameValuePair("user_key", user_key));
            // The request is the same for every section. The section choice is made only when the
            // response is read.
            par.add(new BasicNameValuePair("type", "new"));

            String s;
            String result = "";
            try {
                s = HttpRequest.execute(par, "balance", true);
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("result")) {
                    list = new ArrayList<>();
                    JSONObject jsonObject1 = jsonObject.getJSONObject("balance");
                    // type 1 reads "out" and any other value reads "in". For example,
                    // newInstance(2) shows the "in" entries.
                    JSONArray jsonArray = jsonObject1.getJSONArray(type == 1 ? "out" : "in");
                    for(int i = 0; i < jsonArray.length(); i++){
                        list.add(new BalanceHistoryItem(jsonArray.getJSONObject(i)));
                    }
                } else {
                    result = jsonObject.getString("error_description");
                    // This particular error_description is treated as an empty history, so the
                    // no-transactions text is shown instead of a toast.
                    if (result.equalsIgnoreCase("Пусто.")) {
                        list = new ArrayList<>();
                        result = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from a malformed row, makes the result non-empty,
                // so a toast is shown and nothing is bound.
                result = "server request error";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (result.isEmpty() && list != null) {
                // A new adapter is built for each completed load.
                mAdapter = new BalanceHistoryAdapter(list, activity.getLayoutInflater());
                listView.setAdapter(mAdapter);
                if (list.size() == 0) {
                    txvEmptyText.setText(R.string.no_transactions);
                }


            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }

            isRunning = false;
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
            isRunning = false;
        }
    }

    /**
     * One history entry, built from a JSON object with string fields "date" and "sum".
     */
    public class BalanceHistoryItem {
        public Date date;
        public int value;

        public BalanceHistoryItem(JSONObject jsonObject) {
            // Failures are logged and swallowed. A missing "date" leaves date null and value 0,
            // and a non-numeric "sum" such as "12.5" leaves value 0 after date is set.
            try {
                date = getDate(jsonObject.getString("date"));
                value = Integer.parseInt(jsonObject.getString("sum"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses text in the "dd.MM.yyyy HH:mm:ss" pattern as UTC. Because date starts as new
         * Date(), a parse failure returns the current time instead.
         */
        private Date getDate(String strDate) {
            Date date = new Date();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = sdf.parse(strDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return date;
        }

        public String getDateStr() {
            String s = "";
            try {
                // Formats in the device's default time zone and locale, so a UTC time is shown as
                // local time, with the date and the time on separate lines. A null date makes
                // format throw, and the catch returns the empty string.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy\nHH:mm");
                s = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }
    }

}
