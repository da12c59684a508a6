/*
 * Shows one delivery order loaded from the server and lets the courier move it through its
 * statuses. onCreate reads the order id from the launching intent and starts an OrderTask. Its
 * result goes to populateViews, which stores the order in the activity field, wires the buttons to
 * onClick and calls setStatusViews to choose which buttons and panels show for the current status.
 * Status buttons start inner AsyncTasks that send the stored user key and the order id to a server
 * action and change the shared orderDetail's type on success; most of them then reload the order
 * through refresh. Cancelling goes through CancelActivity and returns via onActivityResult.
 */
package ru.cytatec.myrunner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import classes.Constants;
import classes.OrderDetail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.HttpRequest;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null until the first OrderTask succeeds and populateViews stores it; onClick, generateView
     * and refresh read it, so they depend on that load having finished.
     */
    OrderDetail orderDetail;
    /**
     * Holds the latest order-loading task; refresh replaces it each time it runs.
     */
    OrderTask task;
    /**
     * progressBar swaps with rlPanel while the whole order loads, and progressBarButtons swaps
     * with rlButtons while a status request runs.
     */
    View progressBar, progressBarButtons;
    View rlPanel, rlButtons;
    /**
     * Looked up in populateViews rather than onCreate, so these stay null until an order has been
     * shown.
     */
    Button btnReadyToDeliver, btnPending, btnTakeOrder, btnOrderComplete, btnCancel, btnCompleted;
    /**
     * Kept between clicks so onClick can check the previous confirm or close request before
     * starting another.
     */
    DeliverConfirmationTask confirmTask;
    EndOrderTask endOrderTask;
    Button btnChangeStatus;
    /**
     * The status picker dialog; the step buttons inside it dismiss it before sending their
     * request.
     */
    AlertDialog optionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Falls back to -1 when the extra is missing, and that value is still used in the title
        // and the request.
        long id = getIntent().getLongExtra("orderId", -1);

        // getSupportActionBar returns null when the theme has no action bar; the exception is
        // caught and printed so the order still loads.
        try {
            setTitle(getString(R.string.activity_order_detail_title) + " " + id);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(getString(R.string.activity_order_detail_title) + " " + id);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        progressBar = findViewById(R.id.progressBar);
        progressBarButtons = findViewById(R.id.progressBarButtons);
        rlPanel = findViewById(R.id.rlPanel);
        rlButtons = findViewById(R.id.rlButtons);
        // execute runs onPreExecute at once on the main thread, so with showLoading true the
        // spinner is already up when the panel is hidden on the next line.
        task = new OrderTask(true, id, this);
        task.execute();
        rlPanel.setVisibility(View.GONE);
    }

    /**
     * Shows either the full-screen spinner or the order panel, never both.
     */
    void showLoading(boolean show){
        if(show){
            progressBar.setVisibility(View.VISIBLE);
            rlPanel.setVisibility(View.GONE);
        }else{
            progressBar.setVisibility(View.GONE);
            rlPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same swap as showLoading, but only for the button row, so the order details stay visible
     * during status requests.
     */
    void showLoadingButtons(boolean show){
        if(show){
            progressBarButtons.setVisibility(View.VISIBLE);
            rlButtons.setVisibility(View.GONE);
        }else{
            progressBarButtons.setVisibility(View.GONE);
            rlButtons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();
        // The Up arrow closes this screen instead of navigating to a declared parent.
        if(id == android.R.id.home){
            finish();
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {


        Intent intent;
        switch (v.getId()){
            case R.id.btnCancel:
                intent = new Intent(this, CancelActivity.class);
                // CancelActivity gets the order id, and a RESULT_OK reply makes onActivityResult
                // reload the order.
                intent.putExtra("orderId", orderDetail.id);
                // this request code is handled in onActivityResult
                startActivityForResult(intent, Constants.CANCEL_ORDER);
                break;
            case R.id.imvReceiverPhone:
                // The tag holds the receiver phone set in setStatusViews; it is only present once
                // the order has left the new and pending states.
                String tag = (String) v.getTag();
                if(tag != null && !tag.isEmpty()) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    // A plus sign is put in front of the trimmed tag, so a tag of " 123 " dials
                    // "tel:+123".
                    intent.setData(Uri.parse("tel:+" + tag.trim()));
                    startActivity(intent);
                }
                break;
            case R.id.txvReceiverPhone:
                // Same dial action as the phone icon, so the number text can be tapped too.
                String tag1 = (String) v.getTag();
                if(tag1 != null && !tag1.isEmpty()) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+" + tag1.trim()));
                    startActivity(intent);
                }
                break;
            case R.id.btnShowOnMap:
                intent = new Intent(this, MapsActivity.class);
                // The pickup point is always sent, but destination coordinates are added only when
                // the order has a delivery point; the address titles go either way.
                intent.putExtra("fromLat", orderDetail.fromPoint.latitude);
                intent.putExtra("fromLong", orderDetail.fromPoint.longitude);
                if(orderDetail.point != null) {
                    intent.putExtra("toLat", orderDetail.point.latitude);
                    intent.putExtra("toLong", orderDetail.point.longitude);
                }
                intent.putExtra("fromAddress", orderDetail.fromTitle);
                intent.putExtra("toAddress", orderDetail.addressTitle);
                startActivity(intent);
                break;
            case R.id.btnReadyToDeliver:
                // Starts a take_order request unless an earlier DeliverConfirmationTask exists and
                // was cancelled.
                if(confirmTask == null || !confirmTask.isCancelled()){
                    confirmTask = new DeliverConfirmationTask(orderDetail.id, this);
                    confirmTask.execute();
                }
                break;
            case R.id.btnTakeOrder:
                // This local task shadows the field of the same name; the later cases of this
                // switch assign this local, not the activity's OrderTask field.
                ChangeStatusTask task = new ChangeStatusTask(orderDetail.id, "picked", this);
                task.execute();
                break;
            case R.id.btnChangeStatus:

                // The dialog is rebuilt on every tap so that generateView enables only the step
                // that follows the order's current type.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.activity_change_status));
                builder.setView(generateView());
                builder.setNegativeButton(R.string.activity_order_detail_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                optionDialog = builder.create();
                optionDialog.show();
                break;
            case R.id.btnOrderComplete:
                // Same guard as the confirm task, applied to the close_order request.
                if(endOrderTask == null || !endOrderTask.isCancelled()){
                    endOrderTask = new EndOrderTask(orderDetail.id, this);
                    endOrderTask.execute();
                }
                break;
            case R.id.btnOnTheWay:
                if(optionDialog != null){
                    optionDialog.dismiss();
                }
                // Moves a picked order to transit; generateView only wires this button when the
                // type is "picked".
                task = new ChangeStatusTask(orderDetail.id, "transit", this);
                task.execute();
                break;
            case R.id.btnDelivered:
                if(optionDialog != null){
                    optionDialog.dismiss();
                }
                // Moves a transit order to approaching; only wired when the type is "transit".
                task = new ChangeStatusTask(orderDetail.id, "approaching", this);
                task.execute();
                break;
            case R.id.btnClosed:
                // Completing is allowed only when the order reports it can finish; otherwise the
                // dialog stays open and a toast explains why.
                if(orderDetail.canFinish()) {
                    if (optionDialog != null) {
                        optionDialog.dismiss();
                    }
                    task = new ChangeStatusTask(orderDetail.id, "completed", this);
                    task.execute();
                }else{
                    Toast.makeText(this, R.string.cant_finish, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Inflates the three-step status layout and gives a click listener only to the button for the
     * next step, painting earlier steps green. For type "transit", txv2 and btnOnTheWay turn green
     * and only btnDelivered responds. Any type other than picked, transit or approaching leaves
     * all three buttons without listeners.
     */
    public View generateView(){
        View ret = getLayoutInflater().inflate(R.layout.alert_statuses, null);
        TextView txv2 = (TextView)ret.findViewById(R.id.txv2);
        Button btnOnTheWay = (Button)ret.findViewById(R.id.btnOnTheWay);
        TextView txv3 = (TextView)ret.findViewById(R.id.txv3);
        Button btnDelivered = (Button)ret.findViewById(R.id.btnDelivered);
        Button btnClosed = (Button)ret.findViewById(R.id.btnClosed);
        if(orderDetail.type.equalsIgnoreCase("picked")){
            btnOnTheWay.setOnClickListener(this);
        }else if(orderDetail.type.equalsIgnoreCase("transit")){
            btnDelivered.setOnClickListener(this);
            txv2.setBackgroundResource(R.drawable.btn_green_circle);
            btnOnTheWay.setBackgroundResource(R.drawable.btn_green);
        }else if(orderDetail.type.equalsIgnoreCase("approaching")){
            btnClosed.setOnClickListener(this);
            txv3.setBackgroundResource(R.drawable.btn_green_circle);
            txv2.setBackgroundResource(R.drawable.btn_green_circle);
            btnOnTheWay.setBackgroundResource(R.drawable.btn_green);
            btnDelivered.setBackgroundResource(R.drawable.btn_green);
        }

        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the cancel request triggers a reload; other results and
        // request codes are ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case Constants.CANCEL_ORDER:
                    refresh(true);
                    break;
            }
        }
    }

    /**
     * Reuses the loaded order's id, so it needs populateViews to have run. Status tasks pass false
     * so the panel stays on screen during the reload.
     */
    void refresh(boolean showLoading){
        task = new OrderTask(showLoading, orderDetail.id, this);
        task.execute();
    }

    /**
     * Loads one order and returns an empty string on success or an error message otherwise. The
     * parsed order lives in this task's own field, which shadows the activity's, until
     * onPostExecute passes it to populateViews.
     */
    public class OrderTask extends AsyncTask<Void, Void, String>{
        long id;
        Context context;
        OrderDetail orderDetail;
        boolean showLoading;

        OrderTask(boolean showLoading, long id, Context context){
            this.id = id;
            this.context = context;
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showLoading)
                showLoading(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // An empty key is sent when none has been saved.
            String user_key = preferences.getString("user_key", "");

            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("user_key", user_key));
            par.add(new BasicNameValuePair("id", "" + id));
            // Every load sends type "new" along with the id.
            par.add(new BasicNameValuePair("type", "new"));

            String ret = "";
            try{
                String str = HttpRequest.execute(par, "order", true);
                JSONObject jsonObject = new JSONObject(str);
                if(jsonObject.getBoolean("result")){
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    // Only the first row is used; an empty rows array throws and is reported as a
                    // request error.
                    orderDetail = new OrderDetail(jsonArray.getJSONObject(0));
                }else{
                    ret = jsonObject.getString("error_description");
                }
            }catch (Exception e){
                e.printStackTrace();
                // Parse failures, missing fields and network errors all turn into this one
                // message.
                ret = "server request error";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {

            // Any error, including one during a silent refresh after a status change, is shown as
            // a toast and closes the screen.
            if(s.isEmpty() && orderDetail != null){
                populateViews(orderDetail);
            }else{
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                finish();
            }
            // The spinner is hidden only when this task showed it, so a silent refresh never
            // flickers the panel.
            if(showLoading)
                showLoading(false);
        }

        @Override
        protected void onCancelled() {
            showLoading(false);
        }
    }

    /**
     * Sends take_order for the order. On success it marks the activity's order as "pending" in
     * doInBackground, and onPostExecute uses that type to swap the ready button for the pending
     * one.
     */
    public class DeliverConfirmationTask extends AsyncTask<Void, Void, String>{
        long id;
        Context context;

        DeliverConfirmationTask(long id, Context context){
            this.id = id;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingButtons(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String user_key = preferences.getString("user_key", "");

            List<NameValuePair> par = new ArrayList<>();

            par.add(new BasicNameValuePair("user_key", user_key));
            par.add(new BasicNameValuePair("order_id", "" + id));
            String ret = "";
            try{
                String str = HttpRequest.execute(par, "take_order", false);
                JSONObject jsonObject = new JSONObject(str);
                if(jsonObject.getBoolean("result")){
                    // Writes to the activity's orderDetail, since this task has no order field of
                    // its own.
                    orderDetail.type = "pending";
                }else{
                    ret = jsonObject.getString("error_description");
                }
            }catch (Exception e){
                e.printStackTrace();
                ret = "server request error";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {

            // Needs an empty message and a type already set to "pending", so only a request that
            // succeeded swaps the buttons.
            if(s.isEmpty() && orderDetail != null && orderDetail.type.equalsIgnoreCase("pending")){
                btnReadyToDeliver.setVisibility(View.GONE);
                btnPending.setVisibility(View.VISIBLE);
                // RESULT_OK is set on the activity and is returned to the caller when this screen
                // finishes.
                setResult(RESULT_OK);
            }else{
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }
            showLoadingButtons(false);
        }

        @Override
        protected void onCancelled() {
            showLoading(false);
        }
    }

    /**
     * Sends close_order; on success it hides the complete and cancel buttons, shows the completed
     * one and reloads the order without the full-screen spinner.
     */
    public class EndOrderTask extends AsyncTask<Void, Void, String>{
        long id;
        Context context;

        EndOrderTask(long id, Context context){
            this.id = id;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingButtons(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String user_key = preferences.getString("user_key", "");

            List<NameValuePair> par = new ArrayList<>();

            par.add(new BasicNameValuePair("user_key", user_key));
            par.add(new BasicNameValuePair("order_id", "" + id));
            String ret = "";
            try{
                String str = HttpRequest.execute(par, "close_order", false);
                JSONObject jsonObject = new JSONObject(str);
                if(jsonObject.getBoolean("result")){
                    // The new type lets the later refresh and setStatusViews treat the order as
                    // completed.
                    orderDetail.type = "completed";
                }else{
                    ret = jsonObject.getString("error_description");
                }
            }catch (Exception e){
                e.printStackTrace();
                ret = "server request error";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {

            if(s.isEmpty() && orderDetail != null){
                btnOrderComplete.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnCompleted.setVisibility(View.VISIBLE);
                // The reload replaces the button states set just above once the server answers,
                // and setStatusViews redraws everything.
                refresh(false);
            }else{
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }
            showLoadingButtons(false);
        }

        @Override
        protected void onCancelled() {
            showLoading(false);
        }
    }

    /**
     * Sends set_order_status with the given status string. On success the status is stored as the
     * order's type, so the next status dialog enables the following step, and the order is then
     * reloaded.
     */
    public class ChangeStatusTask extends AsyncTask<Void, Void, String>{
        long id;
        Context context;
        String status;

        ChangeStatusTask(long id, String status, Context context){
            this.id = id;
            this.context = context;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingButtons(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String user_key = preferences.getString("user_key", "");

            List<NameValuePair> par = new ArrayList<>();

            par.add(new BasicNameValuePair("user_key", user_key));
            par.add(new BasicNameValuePair("order_id", "" + id));
            // The status is sent as is, for example "transit" or "completed".
            par.add(new BasicNameValuePair("status", ""+status));
            String ret = "";
            try{
                String str = HttpRequest.execute(par, "set_order_status", false);
                JSONObject jsonObject = new JSONObject(str);
                if(jsonObject.getBoolean("result")){
                    // Changed before the reload answers, so the type already holds the new status
                    // if the status dialog opens during the reload.
                    orderDetail.type = status;
                }else{
                    ret = jsonObject.getString("error_description");
                }
            }catch (Exception e){
                e.printStackTrace();
                ret = "server request error";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {

            if(s.isEmpty() && orderDetail != null){
                // A failed request leaves the current screen as it was and only shows the error.
                refresh(false);
            }else{
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }
            showLoadingButtons(false);
        }

        @Override
        protected void onCancelled() {
            showLoading(false);
        }
    }

    /**
     * Must run before setStatusViews and the button callbacks, because it stores the order and
     * assigns the button fields they use. It also fills the addresses, cargo text, times, distance
     * and prices, then wires the buttons to onClick.
     */
    void populateViews(OrderDetail orderDetail){
        this.orderDetail = orderDetail;

        // The view ids are used as they stand: txvDeliveryCount and txvRating hold the pickup
        // title and pickup address.
        TextView txvPointA = (TextView) findViewById(R.id.txvDeliveryCount);
        TextView txvPointADesc = (TextView) findViewById(R.id.txvRating);
        TextView txvPointB = (TextView) findViewById(R.id.txvPointB);
        TextView txvPointBDesc = (TextView) findViewById(R.id.txvPointBDesc);
        TextView txvPointBDesc2 = (TextView) findViewById(R.id.txvPointBDesc2);
        TextView txvInfo = (TextView) findViewById(R.id.txvInfo);
        TextView txvTakeTime = (TextView) findViewById(R.id.txvTakeTime);
        TextView txvDeliverTime = (TextView) findViewById(R.id.txvDeliverTime);
        TextView txvDistance = (TextView) findViewById(R.id.txvDistance);
        Button btnShowOnMap = (Button) findViewById(R.id.btnShowOnMap);
        TextView txvOrderPrice = (TextView) findViewById(R.id.txvOrderPrice);
        TextView txvDeliverPrice = (TextView) findViewById(R.id.txvDeliverPrice);

        btnReadyToDeliver = (Button)findViewById(R.id.btnReadyToDeliver);
        btnPending = (Button)findViewById(R.id.btnPending);
        btnTakeOrder = (Button) findViewById(R.id.btnTakeOrder);
        btnOrderComplete = (Button) findViewById(R.id.btnOrderComplete);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCompleted = (Button) findViewById(R.id.btnCompleted);
        btnChangeStatus = (Button) findViewById(R.id.btnChangeStatus);

        txvPointA.setText(orderDetail.fromTitle);
        txvPointADesc.setText(orderDetail.addressFrom);
        txvPointB.setText(orderDetail.address);
        txvPointBDesc.setText(orderDetail.addressTitle);
        txvPointBDesc2.setText(orderDetail.getAddressDetails(this));
        txvInfo.setText(orderDetail.cargoDescription);
        txvTakeTime.setText(orderDetail.getCallTimeStr());
        txvDeliverTime.setText(orderDetail.getDeliveryTimeStr());
        // Distance gets a "~" prefix and a unit suffix; the prices are cast to int, which drops
        // any fraction, so 149.9 shows as 149.
        txvDistance.setText("~"+orderDetail.distance+" км.");
        txvOrderPrice.setText(((int)orderDetail.orderSum)+" руб.");
        txvDeliverPrice.setText(((int)orderDetail.deliverySum) + " руб.");
        btnShowOnMap.setOnClickListener(this);
        btnReadyToDeliver.setOnClickListener(this);
        btnTakeOrder.setOnClickListener(this);
        btnOrderComplete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnChangeStatus.setOnClickListener(this);

        // The order's type string decides which buttons and panels are visible.
        setStatusViews(orderDetail.type);
    }

    /**
     * Hides every status control first, then shows the set for the status. "new" shows the ready
     * button, and "pending" shows the pending button. Any other status reveals the receiver
     * details and phone. Then "active" adds cancel and take-order, "completed" shows the completed
     * button, and "canceled" reuses the pending button with a canceled label. Remaining statuses
     * such as picked, transit or approaching show cancel and the status bar, whose button is
     * labelled with the order's status text.
     */
    public void setStatusViews(String status){
        TextView txvPlaceHolder = (TextView)findViewById(R.id.txvPlaceHolder);
        View rlDetailInfo = findViewById(R.id.rlDetailInfo);
        View rlStatus = findViewById(R.id.rlStatus);
        // This local shadows the field but looks up the same view id.
        Button btnCompleted = (Button) findViewById(R.id.btnCompleted);

        btnCompleted.setVisibility(View.GONE);
        btnReadyToDeliver.setVisibility(View.GONE);
        btnPending.setVisibility(View.GONE);
        btnTakeOrder.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        rlDetailInfo.setVisibility(View.GONE);
        rlStatus.setVisibility(View.GONE);
        // The placeholder stays visible for new and pending orders, where the receiver details are
        // hidden.
        txvPlaceHolder.setVisibility(View.VISIBLE);

        if(status.equalsIgnoreCase("new")){
            btnReadyToDeliver.setVisibility(View.VISIBLE);
        }else if(status.equalsIgnoreCase("pending")){
            btnReadyToDeliver.setVisibility(View.GONE);
            btnPending.setVisibility(View.VISIBLE);
        }else{
            txvPlaceHolder.setVisibility(View.GONE);
            rlDetailInfo.setVisibility(View.VISIBLE);
            btnTakeOrder.setVisibility(View.GONE);
            TextView txvReceiverName = (TextView)findViewById(R.id.txvReceiverName);
            TextView txvReceiverPhone = (TextView)findViewById(R.id.txvReceiverPhone);
            txvReceiverName.setText(orderDetail.name);
            txvReceiverPhone.setText(orderDetail.phone);
            // The tag carries the raw phone so onClick can dial it from either the text or the
            // icon.
            txvReceiverPhone.setTag(orderDetail.phone);
            txvReceiverPhone.setOnClickListener(this);
            findViewById(R.id.imvReceiverPhone).setTag(orderDetail.phone);
            findViewById(R.id.imvReceiverPhone).setOnClickListener(this);
            if(status.equalsIgnoreCase("active")) {
                btnCancel.setVisibility(View.VISIBLE);
                btnTakeOrder.setVisibility(View.VISIBLE);
            }else if(status.equalsIgnoreCase("completed")){
                btnCompleted.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                rlStatus.setVisibility(View.GONE);
            }else if (status.equalsIgnoreCase("canceled")){
                btnPending.setVisibility(View.VISIBLE);
                btnPending.setText(R.string.activity_order_detail_canceled);
                rlStatus.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
            }else{
                btnCancel.setVisibility(View.VISIBLE);
                rlStatus.setVisibility(View.VISIBLE);
                // The status button's label comes from the order's own status text.
                btnChangeStatus.setText(orderDetail.getStatusStr(this));
            }
        }
    }
}
