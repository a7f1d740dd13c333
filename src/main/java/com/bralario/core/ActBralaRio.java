/*
 * Runs the checkout screen of the payment flow, from loading the order to reporting the outcome to
 * the host app. After the views are bound, onPostCreate starts two requests that run side by side:
 * the order preview, which leads on to the merchant details and branding, and the bank list. Their
 * callbacks fill the screen, colour it and build the list of payment modes. The user picks a mode
 * and enters card, bank or UPI data. onPayClick checks that input, and proceedWithPayment either
 * posts it to the pay-process API and loads the returned redirect in the WebView or a UPI app, or,
 * in test mode, shows the test result screen. Each outcome goes to BralaRioPay's listener before
 * finish(). screenname records which panel is showing so that onBackPressed can step back.
 */
package com.bralario.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bralario.R;
import com.bralario.models.APPInfo;
import com.bralario.models.BankList;
import com.bralario.models.Customer;
import com.bralario.models.Merchant;
import com.bralario.models.OrderData;
import com.bralario.models.PayModesModel;
import com.bralario.models.PaymentMode;
import com.bralario.util.APIInterface;
import com.bralario.util.AuthAPIClient;
import com.bralario.util.FApiResult;
import com.bralario.util.FPreference;
import com.bralario.util.FRestApi;
import com.bralario.util.FUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The adapters for the UPI app grid, the pay-mode list and the bank grid, and the
 * back-confirmation dialog from FUtils, call back into this activity through these listener
 * interfaces.
 */
public class ActBralaRio extends AppCompatActivity
        implements ADUPI.UpiListener, ADPayModes.PayModeListener, FUtils.IPBackListener,
        ADBANKGRID.BankListner {

    private View viewProgress;
    private Toolbar toolbar;
    /**
     * Static, so every instance of the activity shares it. loadWebview sets it and onPageFinished
     * clears it after one use, so the history is wiped once more after the first page of a new
     * redirect has loaded.
     */
    private static boolean clearHistory;
    /**
     * Written by MyWebViewClient on the UI thread and read by WebAppInterface, whose methods the
     * WebView calls on its own background thread; volatile makes the latest URL visible there.
     */
    private volatile String pageUrl;
    /**
     * Sentinel package name for the manual "UPI ID" tile. onUpiAppClicked, onPayClick and
     * proceedWithPayment compare packagename with it, ignoring case, to choose between typing a
     * VPA and launching an app.
     */
    private final String others = "Others";
    ArrayList<BankList.All> allbankArrayList;
    BankList bankList;
    ActionBar actionBar;
    /**
     * Order returned by the preview call; setEnabledPayModes later reads its paymentModes flags.
     */
    PaymentMode.Order orderObj;
    private double amount;
    private TextView merchantNameTv, amountTv, custnameTv, mobileNumTv, emailTv, paymodeTitleTv, editTv, totalPayableTv;
    private View totalLayout, paymentmodeLayout, backArrow, customerEditayout, titleLayout, poweredBottom, radio_group_layout, center_layout;
    private Button paybtn, confirmCustEdit;
    private OrderData orderData;
    private FPreference fPreference;
    private ProgressBar progressBar;
    private Customer customer;
    private RecyclerView paymodesRv, bankListRecyclerView, apprecyclerview;
    private ArrayList<PayModesModel> payModesModelArrayList;
    private EditText firstNameEditText, emailEditText, numberEditText, edt_upi;
    private String upi_Id = "";
    /**
     * currentLayout holds whichever mode form (card, net banking or UPI) is showing, so that
     * onBackArrowPressed can hide it without knowing which one it is.
     */
    private View current, currentLayout, upi_layout, otherUpiLayout, credit_card_layout, net_banking_layout;
    private WebView webView;
    private String customColor;
    private ImageView imgCard, bank_list_image;
    private APIInterface apiUserInterface;
    /**
     * Card fields captured by onPayClick once validation passes and read back by
     * proceedWithPayment to build the card object.
     */
    private String cardNo, cardExp, cardCvv, holdername, cardExpiryMonth, cardExpiryYear;
    private EditText bank_name_et;
    private EditText txtCNo, txtFName, txtExp, txtCvv;
    private Button test_success_btn, test_failure_btn;
    /**
     * Built in onUpiAppClicked as an ACTION_VIEW intent bound to the chosen UPI app.
     * proceedWithPayment sets its data from the server's upi_intent link and starts it; the field
     * stays null until an app other than Others is picked.
     */
    private Intent intent;

    RelativeLayout test_mode_success_screen;
    /**
     * mode is "live" or "test", taken from the order. mcardType is the card type from the number
     * lookup, with the empty string meaning unknown. bankId stays empty until a bank is chosen,
     * and onPayClick blocks net banking while it is empty.
     */
    private String mode, mcardType = "", bankId = "";
    private AlertDialog alertDialog;
    private FRestApi fRestApi;

    /**
     * Links the merchant-info and bank-list callbacks: whichever finishes second sees true and
     * reveals the main layout. For example, if the bank list arrives first it only sets the flag,
     * and the later merchant callback then shows total_layout and the toolbar.
     */
    private boolean isallresponsereceived = false;

    private View credit_bottom_line, net_banking_bottom_line, debit_bottom_line, dividerView;
    /**
     * Merchant text colour. getMerchantInfo assigns it before changeTextColor runs, because
     * setTextColortoView reads this field rather than a parameter. It is also handed to
     * BottomDialog.
     */
    private String textcolor;

    private RelativeLayout total_layout;

    /**
     * Holds one of "homescreen", "invalidcustomerdata", "customerdataedit", "ippaymodescreen" or
     * "ipwebviewscreen". It starts empty, which sends onBackPressed to its final fallback branch.
     */
    private String screenname = "";

    /**
     * Only packagename gets the initializer, so paymenttype is null until a mode is chosen. Its
     * values are "cc", "dc", "nb", "upi" and "upi-intent".
     */
    private String paymenttype, packagename = others;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_payment);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.fls_p_tt);
        }
        // The API client must exist before onPostCreate, where setupListener fires the first
        // requests through it.
        apiUserInterface = AuthAPIClient.getAuthUserClient().create(APIInterface.class);

        txtCvv = findViewById(R.id.edt_cvv);
        test_success_btn = findViewById(R.id.test_success_btn);
        test_failure_btn = findViewById(R.id.test_failure_btn);
        txtCNo = findViewById(R.id.edt_c_no);
        webView = findViewById(R.id.web_view);
        imgCard = findViewById(R.id.img_card);
        txtExp = findViewById(R.id.edt_c_expiry);
        txtFName = findViewById(R.id.edt_f_name);
        progressBar = findViewById(R.id.progress_bar);
        viewProgress = findViewById(R.id.view_progress);
        upi_layout = findViewById(R.id.upi_layout);
        net_banking_layout = findViewById(R.id.net_banking_layout);
        bank_name_et = findViewById(R.id.bank_name_et);
        edt_upi = findViewById(R.id.edt_upi);
        bank_list_image = findViewById(R.id.bank_list_image);
        center_layout = findViewById(R.id.center_layout);
        test_mode_success_screen = findViewById(R.id.test_mode_success_screen);
        total_layout = findViewById(R.id.total_layout);
        apprecyclerview = findViewById(R.id.apprecyclerview);
        bankListRecyclerView = findViewById(R.id.bankrecyclerview);

        otherUpiLayout = findViewById(R.id.other_upi_layout);


        credit_card_layout = findViewById(R.id.credit_card_layout);
        paymodesRv = findViewById(R.id.paymode_rv);

        merchantNameTv = findViewById(R.id.merchant_name_tv);
        amountTv = findViewById(R.id.amount_tv);
        custnameTv = findViewById(R.id.custname_tv);
        mobileNumTv = findViewById(R.id.mobile_num_Tv);
        emailTv = findViewById(R.id.email_tv);
        backArrow = findViewById(R.id.back_arrow);
        paymodeTitleTv = findViewById(R.id.paymodeTitle_tv);
        paymentmodeLayout = findViewById(R.id.paymentmode_layout);
        paybtn = findViewById(R.id.paybtn);
        totalLayout = findViewById(R.id.total_Layout);
        editTv = findViewById(R.id.edit_tv);
        customerEditayout = findViewById(R.id.customerEditayout);
        confirmCustEdit = findViewById(R.id.confirmCustEdit);
        firstNameEditText = findViewById(R.id.firstNameEditText);
        emailEditText = findViewById(R.id.emailEditText);
        numberEditText = findViewById(R.id.numberEditText);
        titleLayout = findViewById(R.id.title_layout);
        poweredBottom = findViewById(R.id.powered_bottom);
        totalPayableTv = findViewById(R.id.total_payable_tv);
        dividerView = findViewById(R.id.divider_view);

        // Layout managers must be attached before the network callbacks set adapters on these
        // RecyclerViews.
        initRecyclerView();
    }

    private void initRecyclerView() {

        // UPI apps in three columns, banks in four, and payment modes in a vertical list.
        apprecyclerview.setLayoutManager(new GridLayoutManager(this, 3));


        bankListRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        paymodesRv.setLayoutManager(new LinearLayoutManager(ActBralaRio.this));

    }

    /**
     * Returns the list built by setEnabledPayModes. It stays null if checkPaymentModeEnabed
     * received null payment_modes and so never built one.
     */
    private ArrayList<PayModesModel> getPaymodeList() {

        return payModesModelArrayList;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupListener();
    }

    /**
     * The single try around everything means that an exception at any step skips all the wiring
     * and calls after it.
     */
    private void setupListener() {
        try {

            setWebSettings(webView);

            paybtn.setOnClickListener(view -> onPayClick());

            test_success_btn.setOnClickListener(view -> onTestSuccessClick());

            test_failure_btn.setOnClickListener(view -> onTestFailureClick());

            bank_list_image.setOnClickListener(view -> onBankListClick());

            bank_name_et.setOnClickListener(view -> onBankListClick());

            backArrow.setOnClickListener(view -> onBackArrowPressed());
            titleLayout.setOnClickListener(view -> onBackArrowPressed());


            editTv.setOnClickListener(view -> onEditCustomerClicked());

            confirmCustEdit.setOnClickListener(view -> onconfirmCustEditClicked());


            webView.setWebViewClient(new MyWebViewClient());

            // The expiry watcher is given the CVV field and the CVV watcher the name field, which
            // chains the card form in that order. The card-number watcher also gets this activity
            // and the card image.
            txtExp.addTextChangedListener(new ExpTxtWatcher(txtCvv, "gotocvv"));
            txtCvv.addTextChangedListener(new ExpTxtWatcher(txtFName, "gotoname"));
            txtCNo.addTextChangedListener(
                    new CardTxtWatcher(txtCNo, imgCard, ActBralaRio.this, txtCvv));

            toolbar.setNavigationOnClickListener(v -> onBackPressed());

            // Both requests are started at once, and their callbacks may arrive in either order;
            // isallresponsereceived settles which one reveals the screen.
            getPaymentMode();
            getBanksList();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks name, then email, then mobile. The first failure shows its toast and stops. The
     * mobile check is only on length after trimming, so "98765" is rejected and any ten characters
     * pass.
     */
    private void onconfirmCustEditClicked() {

        String name = getEdtValue(firstNameEditText);
        String email = getEdtValue(emailEditText);
        String mobile = getEdtValue(numberEditText);

        if (FUtils.isInvalidName(name)) {
            showToast(R.string.Ienter_valid_name);
        } else if (FUtils.isInValidEmail(email)) {
            showToast(R.string.Ienter_valid_email);
        } else if (mobile.length() < 10) {
            showToast(R.string.Ienter_valid_num);
        } else {

            // The edits go into the shared customer object, so later calls to proceedWithPayment
            // and callTestApi send the new values.
            customer.setName(name);
            customer.setEmail(email);
            customer.getPhoneObj().setMobNumber(mobile);

            custnameTv.setText(customer.getName());
            mobileNumTv.setText(customer.getPhoneObj().getMobNumber());
            emailTv.setText(customer.getEmail());

            screenname = "homescreen";
            totalLayout.setVisibility(View.VISIBLE);
            customerEditayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the customer edit form pre-filled from the current customer. Setting screenname lets
     * Back return to the home panel.
     */
    private void onEditCustomerClicked() {
        setCustomerValues();
        screenname = "customerdataedit";
        totalLayout.setVisibility(View.GONE);
        customerEditayout.setVisibility(View.VISIBLE);
    }

    private void setCustomerValues() {
        firstNameEditText.setText(customer.getName());
        numberEditText.setText(customer.getPhoneObj().getMobNumber());
        emailEditText.setText(customer.getEmail());

    }

    /**
     * Returns from a mode form to the list of modes. It restores visibility and the title, and
     * screenname is left as it was.
     */
    private void onBackArrowPressed() {

        if (currentLayout != null) currentLayout.setVisibility(View.GONE);

        backArrow.setVisibility(View.GONE);
        paybtn.setVisibility(View.GONE);
        paymentmodeLayout.setVisibility(View.GONE);
        paymodesRv.setVisibility(View.VISIBLE);

        paymodeTitleTv.setText("PAYMENT METHODS");
    }

    /**
     * Any package other than Others takes the app-intent path: an ACTION_VIEW intent is bound to
     * that package now, and its data URI is added later from the pay-process response. Others
     * shows the VPA field instead.
     */
    @Override
    public void onUpiAppClicked(String packageName, int position) {

        try {
            packagename = packageName;
            if (!packagename.equalsIgnoreCase(others)) {
                paymenttype = "upi-intent";
                otherUpiLayout.setVisibility(View.GONE);
                intent = new Intent();
                this.intent.setAction(Intent.ACTION_VIEW);
                this.intent.setPackage(packagename);

            } else {
                edt_upi.requestFocus();
                paymenttype = "upi";
                otherUpiLayout.setVisibility(View.VISIBLE);

            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the adapter's mode code to its form and to paymenttype. Codes are matched ignoring
     * case, and an unknown code only opens the empty mode panel.
     */
    @Override
    public void onIPaymodeClicked(String modeCode) {
        screenname = "ippaymodescreen";
        paymodesRv.setVisibility(View.GONE);
        backArrow.setVisibility(View.VISIBLE);
        paybtn.setVisibility(View.VISIBLE);
        paymentmodeLayout.setVisibility(View.VISIBLE);

        if (modeCode.equalsIgnoreCase("cc")) {/*Credit Card*/
            creditCardModeSelected();
        } else if (modeCode.equalsIgnoreCase("dc")) {/*Debit Card*/
            // The debit branch repeats creditCardModeSelected inline so that paymenttype ends up
            // as "dc" rather than "cc".
            currentLayout = credit_card_layout;
            credit_card_layout.setVisibility(View.VISIBLE);
            net_banking_layout.setVisibility(View.GONE);
            upi_layout.setVisibility(View.GONE);
            paymodeTitleTv.setText("Debit Card");

            clearCardView();

            paymenttype = "dc";
        } else if (modeCode.equalsIgnoreCase("nb")) {/*net banking*/
            currentLayout = net_banking_layout;
            credit_card_layout.setVisibility(View.GONE);
            upi_layout.setVisibility(View.GONE);
            net_banking_layout.setVisibility(View.VISIBLE);
            paymodeTitleTv.setText("Netbanking");

            paymenttype = "nb";
        } else if (modeCode.equalsIgnoreCase("upi")) {/*upi*/
            currentLayout = upi_layout;
            credit_card_layout.setVisibility(View.GONE);
            net_banking_layout.setVisibility(View.GONE);
            upi_layout.setVisibility(View.VISIBLE);

            paymodeTitleTv.setText("UPI");

            // UPI follows the last app tile tapped. packagename starts as Others, so before any
            // tap this gives "upi", the manual VPA path.
            if (packagename.equalsIgnoreCase(others)) {
                paymenttype = "upi";
            } else {
                paymenttype = "upi-intent";
            }
        }
    }

    /**
     * Shares the card form with debit. clearCardView empties it so that switching between credit
     * and debit always starts blank.
     */
    private void creditCardModeSelected() {
        currentLayout = credit_card_layout;

        credit_card_layout.setVisibility(View.VISIBLE);
        upi_layout.setVisibility(View.GONE);
        net_banking_layout.setVisibility(View.GONE);
        paymodeTitleTv.setText("Credit Card");

        clearCardView();

        paymenttype = "cc";
    }

    /**
     * Stores the grid's bank id and clears the text field, so the full-list choice and the
     * top-grid choice never both show.
     */
    @Override
    public void onBankGridClicked(String bankid, String bankname) {

        bankId = bankid;
        bank_name_et.setText("");

    }

    private void onTestSuccessClick() {

        callTestApi("success");
    }

    /**
     * Builds the body with org.json and re-parses it into a Gson JsonObject, the type
     * getTestResponse takes. Customer fields are escaped with Uri.encode, so the name "A B" is
     * sent as "A%20B".
     */
    private void callTestApi(String successOrFailure) {

        try {

            JSONObject jsonName = new JSONObject();
            JsonParser parser = new JsonParser();

            jsonName.put("payment_mode", getPaymentType());
            JsonObject body = (JsonObject) parser.parse(jsonName.toString());

            // The order id comes from the FPreference set up in getPaymentMode, and
            // successOrFailure picks the endpoint's path segment.
            String url = FUtils.apiUrl("https://api.payment-gateway.example/apitest/v1/transaction/open/order/" + successOrFailure + "/response?name=" + Uri.encode(customer.getName()) + "&email=" + Uri.encode(customer.getEmail()) + "&phone=" + Uri.encode(customer.getPhoneObj().getMobNumber()) + "&order_id=" + fPreference.getOrderId());
            apiUserInterface.getTestResponse(url, body).enqueue(new Callback<FApiResult>() {
                @Override
                public void onResponse(Call<FApiResult> call, Response<FApiResult> response) {
                    FApiResult result = response.body();

                    try {
                        testResponseCheck(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<FApiResult> call, Throwable t) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void onTestFailureClick() {
        callTestApi("failure");
    }


    /**
     * Turns the short paymenttype codes into the names the test endpoint takes. Anything that is
     * not cc, dc or nb, including "upi" and "upi-intent", maps to "UPI".
     */
    private String getPaymentType() {
        if (paymenttype.equalsIgnoreCase("cc")) {
            return ("CREDIT_CARD");
        } else if (paymenttype.equalsIgnoreCase("dc")) {
            return ("DEBIT_CARD");
        } else if (paymenttype.equalsIgnoreCase("nb")) {
            return ("NET_BANKING");
        } else {
            return ("UPI");
        }
    }


    /**
     * Looks up the entered card number on a card lookup endpoint. The response body is serialised
     * back to JSON with Gson so org.json can read its "type" field. A non-empty type replaces
     * mcardType, and an empty or failed lookup leaves the old value, which onPayClick then checks
     * against the chosen mode.
     */
    public void findCreditorDebit(String card_no) {


        apiUserInterface.getCardType(FUtils.apiUrl("https://lookup.binlist.net/" + card_no)).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                    String type = FUtils.clearNull(jsonObject.getString("type"));
                    if (type != null && !type.equalsIgnoreCase("")) mcardType = type;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * A successful result whose message contains "Failure" is still reported as a failure, with
     * the transaction id. An unsuccessful result goes through sendError, which also finishes the
     * screen.
     */
    private void testResponseCheck(FApiResult result) {

        try {
            if (result.isSuccess()) {
                String transactionid = result.getData().getPaymentMode().transactionId;
                BralaRioListener payListener = BralaRioPay.getPayListener();
                if (!result.getMessage().contains("Failure")) {
                    if (payListener != null) payListener.onTransactionSuccess(transactionid);
                } else {
                    if (payListener != null)
                        payListener.onTransactionFailure(result.getMessage(), transactionid);
                }
                finish();
            } else {
                sendError("onFailure" + " transactionId", result.getData().getPaymentData().transaction_id);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the OrderData parcelable and stores its order id in FPreference for the later calls.
     * Missing order data is reported through sendError at once, and no request is made.
     */
    private void getPaymentMode() {

        orderData = getOrderData(getIntent());
        if (orderData == null) {
            sendError("Order Data is Null: So Cancelling Payment", "");
            return;
        }
        fPreference = new FPreference();
        fPreference.setOrderID(orderData.getOrderId());

        apiUserInterface.getOrderPreview(fPreference.getOrderId(), fPreference.getPublicKey()).enqueue(new Callback<FApiResult>() {
            @Override
            public void onResponse(Call<FApiResult> call, Response<FApiResult> response) {

                // A null body, for example from an error status, is routed into onFailure with an
                // HttpException, so every error path ends in sendError.
                FApiResult result = response.body();
                if (result == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (result.isSuccess()) {
                    orderObj = result.getData().getPaymentMode();
                    // Only a "pending" order proceeds. Any other status is reported as the failure
                    // message along with the order's transaction id.
                    if (orderObj.status.equalsIgnoreCase("pending")) {


                        getMerchantInfo(orderObj.merchant.id);


                        // intlCards is compared as a string: only "true", in any case, locks the
                        // screen to the card form.
                        if (orderObj.paymentModes.intlCards.equalsIgnoreCase("true")) {
                            onlyCreditCard();
                        }
                        // Anything other than "live" becomes "test", which makes
                        // proceedWithPayment show the local test screen instead of calling the
                        // API.
                        mode = orderObj.mode.equalsIgnoreCase("live") ? "live" : "test";
                        setViewData(orderObj);
                    } else {
                        sendError(orderObj.status, FUtils.clearNull(orderObj.transactionId));
                    }
                } else {
                    sendError(result.getMessage(), "");
                }

            }

            @Override
            public void onFailure(Call<FApiResult> call, Throwable t) {
                // isFinishing stops a second failure report once another path has already finished
                // the activity.
                if (!isFinishing()) sendError(t.toString(), "");
            }
        });

    }

    /**
     * Sets the static FUtils.IPONLYCREDITCARD flag, so sethomevisible returns to this card-only
     * form instead of the mode list. The back arrow is hidden because there is no list to go back
     * to.
     */
    private void onlyCreditCard() {

        FUtils.IPONLYCREDITCARD = true;
        backArrow.setVisibility(View.GONE);
        screenname = "homescreen";
        creditCardModeSelected();
        paymodesRv.setVisibility(View.GONE);
        paybtn.setVisibility(View.VISIBLE);
        paymentmodeLayout.setVisibility(View.VISIBLE);
        totalLayout.setVisibility(View.VISIBLE);
        customerEditayout.setVisibility(View.GONE);

    }

    /**
     * Applies merchant branding, then builds the UI that depends on it: the bank grid, the UPI app
     * grid, colours and the list of pay modes. Ends by revealing the screen if the bank list has
     * already arrived.
     */
    private void getMerchantInfo(String id) {

        apiUserInterface.getMerchantDetail(id).enqueue(new Callback<FApiResult>() {
            @Override
            public void onResponse(Call<FApiResult> call, Response<FApiResult> response) {


                FApiResult result = response.body();
                if (result == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (result.isSuccess()) {
                    String bgColor = "#114886", textcolor1 = "";

                    ViewGroup contentViewGroup = getWindow().getDecorView().findViewById(android.R.id.content);


                    // The business name is used when both business and its name exist; otherwise
                    // the merchant's own name is used.
                    if (result.getData().getMerchant().getBusiness() != null) {
                        if (result.getData().getMerchant().getBusiness().getName() != null) {
                            merchantNameTv.setText(result.getData().getMerchant().getBusiness().getName());
                        } else
                            merchantNameTv.setText(result.getData().getMerchant().getMerchantName().getName());
                    } else
                        merchantNameTv.setText(result.getData().getMerchant().getMerchantName().getName());


                    try {
                        // An empty or null text colour falls back to "#141313" and an empty theme
                        // colour to "#114886". If reading branding throws, text becomes "#FFFFFF"
                        // and bgColor keeps whatever it had already been given.
                        textcolor1 = FUtils.clearNull(result.getData().getMerchant().getSettings().branding.text_color).equalsIgnoreCase("") ? "#141313" : result.getData().getMerchant().getSettings().branding.text_color;

                        bgColor = FUtils.clearNull(result.getData().getMerchant().getSettings().branding.theme_color).equalsIgnoreCase("") ? "#114886" : result.getData().getMerchant().getSettings().branding.theme_color;


                    } catch (Exception e) {
                        textcolor1 = "#FFFFFF";
                        e.printStackTrace();
                    }

                    try {
                        // bankList is null if the bank list has not arrived yet; the exception is
                        // caught here, and getBanksList sets the adapter itself when it finishes
                        // second.
                        bankListRecyclerView.setAdapter(new ADBANKGRID(ActBralaRio.this, bankList.top, ActBralaRio.this, bgColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (result.getData().getMerchant().getSettings().is_bralario_branding) {
                            poweredBottom.setVisibility(View.VISIBLE);
                        } else {
                            poweredBottom.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    textcolor = textcolor1;
                    // changeProgressColor's return value becomes customColor, which the UPI, bank
                    // and highlight code use as the selection colour.
                    customColor = FUtils.changeProgressColor(progressBar, bgColor);

                    // textcolor must be assigned before this point, because setTextColortoView
                    // inside changeTextColor reads the field.
                    getUpiAppList(contentViewGroup, textcolor);
                    changeTextColor(textcolor);

                    changeThemeColor(bgColor);

                    checkPaymentModeEnabed(result.getData().getMerchant().getPayment_modes(), bgColor);

                    // Reveal the screen only if the bank list has already set the flag; otherwise
                    // set it so the bank callback does the reveal.
                    if (isallresponsereceived) {
                        total_layout.setVisibility(View.VISIBLE);
                        viewProgress.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    }

                    isallresponsereceived = true;
                } else {
                    sendError(result.getMessage(), "");
                }
            }

            @Override
            public void onFailure(Call<FApiResult> call, Throwable t) {
                if (!isFinishing()) sendError(t.toString(), "");
            }
        });
    }

    /**
     * Color.parseColor throws on a malformed string. The catch then skips every later step,
     * including the status bar colour and pay_button_enabled.
     */
    private void changeThemeColor(String bgcolor) {

        try {

            toolbar.setBackgroundColor(Color.parseColor(bgcolor));
            paymodeTitleTv.setTextColor(Color.parseColor(bgcolor));
            totalLayout.setBackgroundColor(Color.parseColor(bgcolor));
            paybtn.setBackgroundColor(Color.parseColor(bgcolor));
            confirmCustEdit.setBackgroundColor(Color.parseColor(bgcolor));

            // Setting the status bar colour needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS so
            // the window draws the bar background itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(bgcolor));
            }

            pay_button_enabled(bgcolor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The TextViews get their colour through the field, while the drawables and toolbar use the
     * parameter; getMerchantInfo passes the same value to both.
     */
    private void changeTextColor(String textcolor) {
        setTextColortoView(merchantNameTv);
        setTextColortoView(amountTv);
        setTextColortoView(custnameTv);
        setTextColortoView(mobileNumTv);
        setTextColortoView(emailTv);
        setTextColortoView(totalPayableTv);
        setTextColortoView(editTv);

        // Tints each compound drawable on the edit label to the text colour; unset slots come back
        // null and are skipped.
        Drawable[] drawables = editTv.getCompoundDrawables();

        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(Color.parseColor(textcolor), PorterDuff.Mode.SRC_IN);
            }
        }

        Drawable upArrow = toolbar.getNavigationIcon();
        if (upArrow != null) {
            // Wrapping and mutate() tint a private copy of the icon, so other users of the same
            // drawable keep their colour; the tinted copy is set as the overflow icon.
            upArrow = DrawableCompat.wrap(upArrow);
            DrawableCompat.setTint(upArrow.mutate(), Color.parseColor(textcolor));
            toolbar.setOverflowIcon(upArrow);
        }

        toolbar.setTitleTextColor(Color.parseColor(textcolor));
        paybtn.setTextColor(Color.parseColor(textcolor));
        dividerView.setBackgroundColor(Color.parseColor(textcolor));
        confirmCustEdit.setTextColor(Color.parseColor(textcolor));

    }

    private void setTextColortoView(TextView txtView) {
        txtView.setTextColor(Color.parseColor(textcolor));
    }

    /**
     * Modes are filtered only when the merchant sent payment_modes; the adapter is set in both
     * cases with the theme colour.
     */
    private void checkPaymentModeEnabed(Merchant.Payment_modes payment_modes, String bgcolor) {
        if (payment_modes != null) {
            setEnabledPayModes(payment_modes.getCredit_card(), payment_modes.getDebit_card(), payment_modes.getNet_banking(), payment_modes.getUpi(), payment_modes.isUpiIntent());
        }
        paymodesRv.setAdapter(new ADPayModes(getPaymodeList(), this, ActBralaRio.this, bgcolor));
    }

    /**
     * Prefers the customer passed in by the host and falls back to the order's customer. Missing
     * customer, empty email or a missing phone object ends the payment through sendError.
     */
    private void setViewData(PaymentMode.Order order) {

        try {
            customer = orderData.getCustomer();
            customer = customer == null ? order.customer : customer;
            if (customer == null) {
                sendError("No Customer Details !", "");
                return;

            } else if (customer.getEmail().isEmpty()) {

                sendError("Customer Email is empty !", "");
                return;

            } else if (customer.getPhoneObj() == null) {

                sendError("Customer Mobile Number is not available !", "");
                return;
            }

            amount = order.amount;

            // INR shows the rupee sign and any other currency shows its code. For example, 500 in
            // INR shows "₹ 500.0" and in USD shows "USD 500.0", since the double prints with ".0".
            String amt = order.currency.equalsIgnoreCase("INR") ? "\u20B9" + " " + amount : order.currency + " " + amount;
            amountTv.setText(amt);

            try {
                custnameTv.setText(customer.getName());
                mobileNumTv.setText(customer.getPhoneObj().getMobNumber());
                emailTv.setText(customer.getEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Whether the customer may edit their details is decided by the host's OrderData flag.
            if (orderData.ipisCustomerEditable()) {
                editTv.setVisibility(View.VISIBLE);
            } else {
                editTv.setVisibility(View.GONE);
            }

            try {
                // Invalid name, invalid email or a mobile number shorter than 10 opens the edit
                // form straight away. In that state Back offers to cancel rather than go back.
                if (FUtils.isInvalidName(customer.getName()) || FUtils.isInValidEmail(customer.getEmail()) || customer.getPhoneObj().getMobNumber().length() < 10) {
                    screenname = "invalidcustomerdata";
                    setCustomerValues();
                    totalLayout.setVisibility(View.GONE);
                    customerEditayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A mode is listed only when both the merchant and the order allow it, and always in the order
     * credit, debit, net banking, UPI.
     */
    private void setEnabledPayModes(boolean isCreditCard, boolean isDebitCard, boolean isNetbanking, boolean isUPI, boolean isUPIINTENT) {

        payModesModelArrayList = new ArrayList<>();

        if (isCreditCard && orderObj.paymentModes.creditCard) {
            payModesModelArrayList.add(new PayModesModel("Credit Card", "Visa, Mastercard, Rupay & Maestro ", "cc", R.drawable.credit_card_svg));
        }
        if (isDebitCard && orderObj.paymentModes.debitCard) {
            payModesModelArrayList.add(new PayModesModel("Debit Card", "Visa, Mastercard, Rupay & Maestro ", "dc", R.drawable.debit_card_pay_svg));
        }
        if (isNetbanking && orderObj.paymentModes.netBanking) {
            payModesModelArrayList.add(new PayModesModel("Net Banking", "All Indian Banks", "nb", R.drawable.inet_banking_svg));
        }
        if (isUPI && orderObj.paymentModes.upi) {
            payModesModelArrayList.add(new PayModesModel("UPI", "GPay, PhonePe, Paytm & more", "upi", R.drawable.upi_pay_svg));
        }
        try {
            // With UPI intent on, the app grid is shown. Otherwise only the manual VPA field is
            // shown and the grid is hidden.
            if (isUPIINTENT) {
                apprecyclerview.setVisibility(View.VISIBLE);
            } else {
                otherUpiLayout.setVisibility(View.VISIBLE);
                apprecyclerview.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // If toggling the views throws, the VPA field is still shown when UPI is enabled.
            if (isUPI && orderObj.paymentModes.upi) {
                otherUpiLayout.setVisibility(View.VISIBLE);
            }

            e.printStackTrace();
        }
    }

    private void getBanksList() {

        apiUserInterface.getBankList().enqueue(new Callback<FApiResult>() {
            @Override
            public void onResponse(Call<FApiResult> call, Response<FApiResult> response) {

                FApiResult result = response.body();
                if (result == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (result.isSuccess()) {
                    // Keeps the whole BankList for its top entries, used by the grid, and the full
                    // list for the bottom sheet.
                    bankList = result.getData().getbankData();
                    allbankArrayList = bankList.getAll();

                    // Arriving second means merchant info has already set customColor, so the grid
                    // is built here with it and the screen is revealed.
                    if (isallresponsereceived) {
                        bankListRecyclerView.setAdapter(new ADBANKGRID(ActBralaRio.this, bankList.top, ActBralaRio.this, customColor));
                        total_layout.setVisibility(View.VISIBLE);
                        viewProgress.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    isallresponsereceived = true;


                }
            }

            @Override
            public void onFailure(Call<FApiResult> call, Throwable t) {
                if (!isFinishing()) sendError(t.toString(), "");
            }
        });

    }

    /**
     * Checks the input for the chosen mode and calls proceedWithPayment only when it passes. Each
     * failure shows a toast and, for card fields, moves focus to the field at fault.
     */
    private void onPayClick() {
        try {

            if (paymenttype.equalsIgnoreCase("cc") || paymenttype.equalsIgnoreCase("dc")) {

                // All whitespace is stripped from the card number, so "4111 1111" becomes
                // "41111111".
                cardNo = getEdtValue(txtCNo).replaceAll("\\s", "");
                cardExp = getEdtValue(txtExp);
                cardCvv = getEdtValue(txtCvv);
                holdername = getEdtValue(txtFName);

                if (cardNo.isEmpty()) {
                    showToast(R.string.fls_inv_cno);
                    txtCNo.requestFocus();
                } else if (cardExp.length() < 7 || !isValidExp()) {
                    showToast(R.string.fls_inv_exp);
                    txtExp.requestFocus();
                } else if (cardCvv.length() < 3) {
                    showToast(R.string.fls_inv_cvv);
                    txtCvv.requestFocus();
                } else if (holdername.isEmpty()) {
                    showToast(R.string.fls_inv_f);
                    txtFName.requestFocus();
                } else {
                    // The split is taken from the field as typed, so the parts can keep spaces
                    // around the "/"; "12 / 27" gives "12 " and " 27".
                    String str[] = getEdtValue(txtExp).split("/");

                    cardExpiryMonth = str[0];
                    cardExpiryYear = str[1];

                    if (paymenttype.equalsIgnoreCase("cc")) {
                        // An unknown type (empty mcardType) passes either card mode; a known type
                        // must match: "credit" for cc and "debit" for dc.
                        if (mcardType.equalsIgnoreCase("") || mcardType.equalsIgnoreCase("credit")) {
                            proceedWithPayment();
                        } else {
                            showToast(R.string.not_credit_card);
                        }
                    } else {
                        if (mcardType.equalsIgnoreCase("") || mcardType.equalsIgnoreCase("debit")) {
                            proceedWithPayment();
                        } else {
                            showToast(R.string.not_debit_card);
                        }
                    }
                }
            } else if (paymenttype.equalsIgnoreCase("nb")) {
                if (bankId.equalsIgnoreCase("")) {
                    showToast(R.string.fls_inv_sb);
                } else {
                    proceedWithPayment();
                }
            } else {
                // At least three word, dot or hyphen characters, then "@", then at least three
                // letters. "abc.d@okbank" matches, while "ab@bank" and "abc@bank1" do not.
                String emailPattern = "^[\\w\\.\\-_]{3,}@[a-zA-Z]{3,}";
                Matcher matcher = Pattern.compile(emailPattern).matcher(getEdtValue(edt_upi));

                // The VPA format is checked only on the manual path; an app-intent payment goes
                // ahead without it.
                if (packagename.equalsIgnoreCase(others) && !matcher.matches()) {
                    showToast(R.string.fls_inv_upi);
                } else proceedWithPayment();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * toggleSoftInput with HIDE_IMPLICIT_ONLY hides the keyboard only if it was shown implicitly.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            input.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In live mode, posts the order's pay-process request and acts on the redirect it returns. In
     * test mode it only swaps in the local screen with the success and failure buttons.
     */
    private void proceedWithPayment() {
        try {

            if (mode.equalsIgnoreCase("live")) {
                showProgress();
                fPreference = new FPreference();

                JSONObject jsonName = new JSONObject();
                // Customer fields have their whitespace cleared through FUtils.clearWhiteSpace
                // before sending. pay_mode_id is the raw paymenttype, so an app payment sends
                // "upi-intent".
                jsonName.put("name", FUtils.clearWhiteSpace(customer.getName()));
                jsonName.put("email", FUtils.clearWhiteSpace(customer.getEmail()));
                jsonName.put("phone", FUtils.clearWhiteSpace(customer.getPhoneObj().getMobNumber()));
                jsonName.put("amount", amount);
                jsonName.put("pay_mode_id", paymenttype);

                if (paymenttype.equalsIgnoreCase("cc") || paymenttype.equalsIgnoreCase("dc")) {


                    JSONObject jsonexpiry = new JSONObject();
                    jsonexpiry.put("year", cardExpiryYear);
                    jsonexpiry.put("month", cardExpiryMonth);

                    JSONObject jsoncard = new JSONObject();
                    jsoncard.put("number", cardNo);
                    jsoncard.put("cvv", cardCvv);
                    jsoncard.put("expiry", jsonexpiry);
                    jsoncard.put("holder_name", holdername);

                    jsonName.put("card", jsoncard);
                } else if (paymenttype.equalsIgnoreCase("nb")) {
                    jsonName.put("nb_code", bankId);
                } else {
                    if (packagename.equalsIgnoreCase(others)) {
                        jsonName.put("vpa", getEdtValue(edt_upi));
                    } else {

                        // The app-intent path sends this fixed VPA value instead of user input;
                        // the real payment happens in the UPI app.
                        jsonName.put("vpa", "payee@examplebank");
                    }
                }
                JsonParser parser = new JsonParser();
                JsonObject body = (JsonObject) parser.parse(jsonName.toString());
                // Besides the body, the order id, an SDK version string and a platform tag are
                // passed to payProcess.
                apiUserInterface.payProcess(fPreference.getOrderId(), "2.0.6", "androidsdk", body).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The untyped body is serialised back with Gson so org.json can walk
                            // data.pay_process.redirect_data.
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                            if (jsonObject.has("data")) {
                                JSONObject payJson = jsonObject.getJSONObject("data").getJSONObject("pay_process");
                                try {
                                    JSONObject redirectData = payJson.getJSONObject("redirect_data");
                                    // The WebView load starts before action is read, so it also
                                    // runs on the intent path. Any missing key throws
                                    // JSONException, which is caught just below.
                                    loadWebview(redirectData.getString("method"), redirectData.getString("url"), payJson, redirectData.getJSONObject("headers").getString("Content-Type"));
                                    String action = payJson.getString("action");

                                    // "intent" launches the bound UPI app with the upi_intent
                                    // link; onActivityResult receives the result under
                                    // FUtils.UPI_PAYMENT.
                                    if (action.equalsIgnoreCase("intent")) {
                                        JSONObject data = redirectData.getJSONObject("data");
                                        intent.setData(Uri.parse(data.getString("upi_intent")));
                                        startActivityForResult(intent, FUtils.UPI_PAYMENT);
                                    } else {
                                        showToast(R.string.loadingtxt);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A response without "data" is a failure; its message is passed to
                                // the host.
                                sendError(jsonObject.getString("message"), "");
                            }

                        } catch (JSONException e) {
                            sendError("error","");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        sendError(t.toString(), "");
                    }
                });
            } else {
                center_layout.setVisibility(View.GONE);
                test_mode_success_screen.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * GET redirects load the URL directly. Other methods load generated HTML that rebuilds and
     * submits the form in the page. Caches, history and form data are wiped first so nothing from
     * an earlier attempt remains.
     */
    private void loadWebview(String method, String url, JSONObject payJson, String contentType) {

        screenname = "ipwebviewscreen";
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        clearHistory = true;
        if (method.equalsIgnoreCase("GET")) {
            webView.loadUrl(url);
        } else {
            webView.loadData(getPostUrl(payJson), "text/html", "UTF-8");
        }
    }

    // Page that builds a hidden form from redirect_data and submits it on load.
    private String getPostUrl(JSONObject payJson) {

        // payJson's toString() is pasted in as a JavaScript object literal each time, and the
        // script reads redirect_data from it. For example, data {"a":"1"} gives one hidden input
        // named a with value 1.
        return "<!DOCTYPE html><html><meta charset='utf-8'>\n" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "<body>" +
                "<script type='text/javascript'>" +
                "var form = document.createElement(\"form\");" +
                "form.setAttribute(\"method\"," + payJson + ".redirect_data.method);" +
                "form.setAttribute(\"action\", " + payJson + ".redirect_data.url);\n" +
                "var params =  " + payJson + ".redirect_data.data;" +
                "for (var i in params) {" +
                "if (params.hasOwnProperty(i)) {" +
                "var input = document.createElement('input');" +
                "input.type = 'hidden';\n" +
                "input.name = i;" +
                "input.value = params[i];" +
                "form.appendChild(input);" +
                "}" +
                "}" +
                "document.body.appendChild(form);" +
                "form.submit();" +
                "</script>" +
                "</body></html>";
    }

    /**
     * Called from onPageFinished for every page, replacing the progress view and form with the
     * full-screen WebView.
     */
    private void setWebviewVisibile() {
        viewProgress.setVisibility(View.GONE);
        total_layout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);

    }

    /**
     * Posted through runOnUiThread because it is also reached from onBackClicked and the UPI
     * result handling.
     */
    private void setWebviewHide() {
        runOnUiThread(() -> {

            viewProgress.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            total_layout.setVisibility(View.VISIBLE);
        });
    }


    /**
     * Maps a grid position to the top-list bank value; an out-of-range position throws and is
     * caught here.
     */
    private void setBankIDBankName(int position) {


        try {
            if (bankList != null) {
                bankId = bankList.getTop().get(position).value;
            }
            bank_name_et.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a bottom sheet with the full bank list in the merchant text colour;
     * getSelectedBankDetails takes the chosen bank.
     */
    private void onBankListClick() {

        BottomDialog bottomDialog = BottomDialog.newInstance(allbankArrayList, textcolor);
        bottomDialog.show(getSupportFragmentManager(), "bank_list");
    }


    /**
     * Stores the chosen bank and shows its name. It also clears any highlight on the top grid and
     * resets the shared FUtils.currentbankline, so that only one selection is shown.
     */
    public void getSelectedBankDetails(String bankid, String bankname) {
        bankId = bankid;
        bank_name_et.setText(bankname);
        if (current != null) {
            current.setBackgroundColor(Color.TRANSPARENT);
        }
        if (FUtils.currentbankline != null) {
            FUtils.currentbankline.setBackgroundColor(Color.TRANSPARENT);
            FUtils.currentbankline = null;

        }

    }

    /**
     * A single drawable instance, tinted with SRC_ATOP, backs both buttons, so any later change to
     * its filter shows on both. setClipToOutline keeps their contents inside the drawable's shape.
     */
    private void pay_button_enabled(String bgcolor) {
        Drawable paybtndrawable = getResources().getDrawable(R.drawable.button_bg);
        paybtndrawable.setColorFilter(Color.parseColor(bgcolor), PorterDuff.Mode.SRC_ATOP);
        paybtn.setBackground(paybtndrawable);
        paybtn.setClipToOutline(true);

        confirmCustEdit.setBackground(paybtndrawable);
        confirmCustEdit.setClipToOutline(true);


    }

    /**
     * Chooses what Back does from screenname. From home or invalid data, a dialog offers to
     * cancel. The edit and mode panels go back home. In the WebView, Back moves through its
     * history or asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if ((screenname.equalsIgnoreCase("invalidcustomerdata")) || (screenname.equalsIgnoreCase("homescreen"))) {
            alertDialog = FUtils.showAlertDialog(this, "home", this);
        } else if (screenname.equalsIgnoreCase("customerdataedit")) {
            sethomevisible();
        } else if (screenname.equalsIgnoreCase("ippaymodescreen")) {
            sethomevisible();
        } else if (screenname.equalsIgnoreCase("ipwebviewscreen")) {
            try {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {

                    alertDialog = FUtils.showAlertDialog(this, "webview", this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    alertDialog = FUtils.showAlertDialog(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called from the confirmation dialog. "home" cancels the whole transaction. Any other type
     * stops and wipes the WebView and returns to the mode panel.
     */
    @Override
    public void onBackClicked(String msgType) {

        if (msgType.equalsIgnoreCase("home")) {
            FUtils.cancelTransaction(this);
        } else {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
            screenname = "ippaymodescreen";

            setWebviewHide();
        }

    }

    /**
     * With the card-only flag set, going home means showing the card form again; otherwise the
     * mode list is shown.
     */
    private void sethomevisible() {
        if (FUtils.IPONLYCREDITCARD) {
            onlyCreditCard();
        } else {
            customerEditayout.setVisibility(View.GONE);

            screenname = "homescreen";
            paymodeTitleTv.setText(R.string.ippayment_methods);
            totalLayout.setVisibility(View.VISIBLE);
            paymodesRv.setVisibility(View.VISIBLE);
            backArrow.setVisibility(View.GONE);
            paybtn.setVisibility(View.GONE);
            paymentmodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null intent gives null, which getPaymentMode treats as a fatal error.
     */
    private OrderData getOrderData(Intent mainIntent) {
        return mainIntent == null ? null : mainIntent.getParcelableExtra(PayHandler.ORDER_DATA);
    }

    /**
     * Needs "MM/YY" with at least two characters on each side once trimmed, a month from 1 to 12,
     * and a year compared on its last two digits, so "2027" counts as 27. In the current year, the
     * current month passes and an earlier month fails; any later year passes. A non-numeric part
     * throws and gives false.
     */
    private boolean isValidExp() {
        boolean flag = false;
        try {
            if (!cardExp.contains("/")) {
                return flag;
            }
            String[] str = cardExp.split("/");
            String str1 = str[0].trim(), str2 = str[1].trim();
            if (str1.length() < 2 || str2.length() < 2) return flag;
            int month = Integer.parseInt(str1);
            if (month > 12 || month < 1) return flag;
            int year = Integer.parseInt(str2) % 100;
            Calendar cal = Calendar.getInstance();
            int c_month = cal.get(Calendar.MONTH) + 1,
                    c_year = cal.get(Calendar.YEAR) % 100;
            if (c_year == year)
                flag = c_month <= month;
            else
                flag = c_year < year;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Every field is read trimmed, so input made only of spaces counts as empty.
     */
    private String getEdtValue(EditText text) {
        return text.getText().toString().trim();
    }

    /**
     * Posted to the UI thread; hides the form and the WebView while the pay request is in flight.
     */
    private void showProgress() {
        runOnUiThread(() -> {
            webView.setVisibility(View.GONE);
            viewProgress.setVisibility(View.VISIBLE);
            total_layout.setVisibility(View.GONE);
        });
    }


    /**
     * Handles only UPI results. RESULT_OK and code 11 pass on the app's "response" extra, and any
     * other result passes "nothing". Either way the screen is set back to the mode panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FUtils.UPI_PAYMENT) {
            screenname = "ippaymodescreen";
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (intent != null) {
                    String trxt = intent.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    upiPaymentDataOperation(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            } else {
                // user came back without paying
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                upiPaymentDataOperation(dataList);
            }
        }


    }

    /**
     * Parses a query-style reply, for example "Status=SUCCESS&ApprovalRefNo=123" gives status
     * "success" and reference "123". A part with no "=", such as "nothing" or "discard" (used for
     * null), marks a cancel. A cancel or a status containing "failure" brings the form back.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String str = data.get(0);
        String paymentCancel = "";
        if (str == null) str = "discard";
        String status = "";
        String approvalRefNo = "";
        String response[] = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String equalStr[] = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())
                        || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    approvalRefNo = equalStr[1];
                }
            } else {
                paymentCancel = "Payment cancelled by user.";
            }
        }


        if (!status.equals("success")) {
            if ("Payment cancelled by user.".equals(paymentCancel)) {
                setWebviewHide();
            } else if (status.contains("failure")) {
                setWebviewHide();
            }
        }
    }

    /**
     * Dismisses any open dialog and cancels a pending FRestApi task before teardown.
     */
    @Override
    protected void onDestroy() {
        try {
            FUtils.dismissDialog(alertDialog);
            if (fRestApi != null) {
                fRestApi.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * JavaScript must be on for the auto-submitting form and for the "Android" bridge the pages
     * call. File access and file-URL access stay off, while DOM storage and multiple windows are
     * allowed for the pages that load.
     */
    private void setWebSettings(WebView webView) {
        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView.addJavascriptInterface(new WebAppInterface(), "Android");

            webView.clearCache(true);
            webView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outcome path notifies the host listener, if one is registered, and then finishes; with
     * no listener the screen still closes.
     */
    private void sendPending(String transactionid, String message) {
        try {
            BralaRioListener payListener = BralaRioPay.getPayListener();
            if (payListener != null) payListener.onTransactionPending(transactionid, message);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendError(String message, String transactionid) {
        try {
            BralaRioListener payListener = BralaRioPay.getPayListener();
            if (payListener != null) payListener.onTransactionFailure(message, transactionid);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(int resourceId) {
        Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
    }


    /**
     * Clears the old highlight and paints the given view with customColor, which getMerchantInfo
     * must already have set.
     */
    public void highlightUPI(View v) {
        if (current != null) {
            current.setBackgroundColor(Color.TRANSPARENT);
        }
        v.setVisibility(View.VISIBLE);
        v.setBackgroundColor(Color.parseColor(customColor));
    }


    /**
     * Exposed to page JavaScript as window.Android. Each callback acts only when isPayPage passes,
     * so other pages that the flow loads cannot report an outcome.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void onPaymentSuccess(String success) {
            if (!isPayPage()) return;
            try {
                BralaRioListener payListener = BralaRioPay.getPayListener();
                if (payListener != null) payListener.onTransactionSuccess(success);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onPaymentPending(String transactionid, String message) {
            if (isPayPage()) sendPending(transactionid, message);
        }

        @JavascriptInterface
        public void onPaymentFailure(String transactionid, String message) {

            if (isPayPage()) sendError(message, transactionid);
        }

        private final HttpUrl apiOrigin = AuthAPIClient.getAuthUserClient().baseUrl().resolve("/");

        // the page in the web view is on the payment API's own origin, not one that the payment led to
        private boolean isPayPage() {
            // HttpUrl.parse returns null for anything it cannot parse, and that makes the check
            // fail.
            HttpUrl page = HttpUrl.parse(FUtils.clearNull(pageUrl));
            return page != null && page.resolve("/").equals(apiOrigin);
        }
    }

    private void clearCardView() {
        txtCNo.setText("");
        txtCvv.setText("");
        txtExp.setText("");
        txtFName.setText("");
    }

    private class MyWebViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records each page as it starts so that WebAppInterface can check the page's origin.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setWebviewVisibile();
            if (clearHistory) {
                clearHistory = false;
                // Clearing on the first finished page after loadWebview stops Back from returning
                // to the blank or earlier page.
                webView.clearHistory();
                webView.clearFormData();
            }
            super.onPageFinished(view, url);
        }
    }

    private void getUpiAppList(View currentView, String textColor) {
        final ArrayList<APPInfo> packs = new ArrayList<APPInfo>();

        PackageManager pm = this.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_VIEW, null);
        intent.setData(Uri.parse("upi://pay"));
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        for (int i = 0; i < appList.size(); i++) {
            ResolveInfo ri = appList.get(i);
            packs.add(new APPInfo(ri.loadLabel(pm).toString(), ri.activityInfo.packageName, ri.loadIcon(pm)));
        }
        packs.add(new APPInfo("UPI ID", others, getDrawable(R.drawable.ic_bank)));
        if (packs.size() == 1)
            otherUpiLayout.setVisibility(View.VISIBLE);
        apprecyclerview.setAdapter(new ADUPI(ActBralaRio.this, packs, this, customColor));
    }


}
