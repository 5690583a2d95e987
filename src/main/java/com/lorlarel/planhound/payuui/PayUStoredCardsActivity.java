/*
 * Shows the user's saved payment cards in a list and lets each row delete its card or pay with it
 * once a CVV is typed. onCreate takes the card list, config, hashes and payment params from the
 * launching intent's extras. A trash click sends a delete_user_card request; the callback b then
 * asks for get_user_cards, and callback c rebuilds the list from the reply. Pay now fills
 * paymentParams from the card and CVV and opens PaymentsActivity for request code 100.
 * onActivityResult passes that result back to the caller and closes this screen.
 */
package com.lorlarel.planhound.payuui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.payu.india.e.c;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.recharge.PaymentsActivity;

import java.util.ArrayList;

/**
 * The activity implements the payment library's callback interfaces, so it is passed as the
 * listener to the request tasks. storedCards is shared: the adapter is built on this list, and row
 * clicks read from it by position.
 */
public class PayUStoredCardsActivity extends AppCompatActivity implements com.payu.india.b.a_2, com.payu.india.b.b_2 {

    // stored card list
    private ArrayList<StoredCard> storedCards;
    // list view to show stored cards
    private ListView cardListView;
    // card adapter
    private StoredCardsAdapter cardsAdapter;
    // payu configuration
    private PayuConfig payuConfig;
    // payment hashes
    private PayuHashes payuHashes;
    // payment parameters
    private PaymentParams paymentParams;
    //text view for amount
    private TextView amountTextView;
    // text view for transaction id
    private TextView transIdTextView;
    // previous activity's extras
    private Bundle extras;


    /**
     * @param storedCard : card to be deleted
     */
    private void deleteCard(StoredCard storedCard) {

        // The delete request is built from the merchant data in paymentParams, the card and a hash
        // from payuHashes, around the literal command delete_user_card.
        MerchantWebService merchantWebService = new MerchantWebService();

        merchantWebService.b(paymentParams.a());

        // command
        merchantWebService.a("delete_user_card");
        //var1
        merchantWebService.d(paymentParams.L());
        // var2
        merchantWebService.e(storedCard.e());
        //hash
        merchantWebService.c(payuHashes.c());

        // The request only goes out when the PostData built from it reports b() of zero; any other
        // value shows its a() text as a long toast instead.
        PostData postData = new com.payu.india.d.a_2(merchantWebService).c();
        if (postData.b() == 0) {
            payuConfig.a(postData.a());
            payuConfig.a(payuConfig.b());
            // The task gets this activity, so its reply arrives in one of the callbacks below.
            new com.payu.india.e.a_2(this).execute(payuConfig);
        } else {
            Toast.makeText(this, postData.a(), Toast.LENGTH_LONG).show();
        }
    }

    // pay with stored card
    private void payWithCard(StoredCard card, String cvv) {
        PostData postData = new PostData();

        card.l(cvv);

        paymentParams.i(payuHashes.a());

        // card params
        paymentParams.w(card.e());
        paymentParams.r(cvv);

        paymentParams.u(card.a());
        paymentParams.v(card.b());
        paymentParams.s(card.d());
        paymentParams.t(card.c());

        try {
            // The literal "CC" is passed with the params. Any exception from building ends the
            // method without a toast or a new screen.
            postData = new com.payu.india.d.b_2(paymentParams, "CC").c();

            if (postData.b() == 0) {
                payuConfig.a(postData.a());
                Intent intent = new Intent(this, PaymentsActivity.class);
                intent.putExtra("payuConfig", payuConfig);
                // Request code 100 is the only one onActivityResult acts on.
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(this, postData.a(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public void b(PayuResponse payuResponse) {

        // A toast shows d().a() only when l() is true. The refresh below depends only on d().b().
        if (payuResponse.l()) {
            Toast.makeText(this, payuResponse.d().a(), Toast.LENGTH_LONG).show();
        }

        // When d().b() is zero, the list is fetched again with get_user_cards, using the same
        // merchant value and user value as the delete request but a different hash,
        // payuHashes.b().
        if (payuResponse.d().b() == 0) {

            // after deleting card hit get_user cards.
            MerchantWebService merchantWebService = new MerchantWebService();
            merchantWebService.b(paymentParams.a());

            merchantWebService.a("get_user_cards");
            merchantWebService.d(paymentParams.L());
            merchantWebService.c(payuHashes.b());
            PostData postData = new com.payu.india.d.a_2(merchantWebService).c();


            if (postData.b() == 0) {

                payuConfig.a(postData.a());
                payuConfig.a(payuConfig.b());
                // Task c reports to callback c, which rebuilds the list.
                new c(this).execute(payuConfig);

            } else {
                Toast.makeText(this, postData.a(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void c(PayuResponse payuResponse) {
        // The old adapter is dropped and a new one is built on the returned list. The storedCards
        // field is swapped at the same time, so row clicks and adapter rows keep indexing the same
        // list.
        Toast.makeText(this, payuResponse.d().a(), Toast.LENGTH_LONG).show();

        cardsAdapter = null;
        storedCards = payuResponse.a();
        cardsAdapter = new StoredCardsAdapter(this, storedCards);
        cardListView.setAdapter(cardsAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes are ignored. For 100, the payment screen's result code and data are
        // passed on unchanged to whoever started this activity.
        if(requestCode == 100) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cards);

        cardListView = (ListView) findViewById(R.id.list_view_user_card);


        extras = getIntent().getExtras();
        // The list is shown only when the extras carry a "store_card" list. Otherwise a toast is
        // shown and the list view stays without an adapter.
        if (extras != null && extras.getParcelableArrayList("store_card") != null) {
            storedCards = new ArrayList<StoredCard>();
            storedCards = extras.getParcelableArrayList("store_card");
            cardsAdapter = new StoredCardsAdapter(this, storedCards);
            cardListView.setAdapter(cardsAdapter);
        }else {
            Toast.makeText(this,"Could not get user card list from the previous activity",Toast.LENGTH_LONG).show();
        }

        // get payu configuration
        payuConfig = extras.getParcelable("payuConfig");
        // A missing config falls back to a fresh PayuConfig. payuHashes and paymentParams get no
        // such fallback, and deleteCard and payWithCard read both.
        if (payuConfig == null) {
            payuConfig = new PayuConfig();
        }

        payuHashes = extras.getParcelable("payu_hashes");
        paymentParams = extras.getParcelable("payment_params");

        amountTextView = (TextView) findViewById(R.id.text_view_amount);
        // The labels "amount: " and "txnid: " come from these literals; the values are
        // paymentParams.c() and paymentParams.b().
        amountTextView.setText("amount: " +paymentParams.c());

        transIdTextView = (TextView) findViewById(R.id.text_view_transaction_id);
        transIdTextView.setText("txnid: " + paymentParams.b());

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_cards, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each row shows a card's icon, number and name. Its holder toggles a CVV-and-pay panel and
     * sends delete or pay actions back to the activity.
     */
    public class StoredCardsAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<StoredCard> cards;
        private com.payu.india.c.c cardUtil;

        public StoredCardsAdapter(Context context, ArrayList<StoredCard> cards) {
            this.context = context;
            this.cards = cards;
            this.cardUtil = new com.payu.india.c.c();
        }


        @Override
        public int getCount() {
            // A null list yields an empty list view rather than a crash.
            return cards != null ? cards.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // With no list, getItem returns a boxed 0 instead of a card. getItemId returns 0 for
            // every row.
            return cards != null ? cards.get(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The holder is created, and its listeners attached, only when a row is first
            // inflated. Recycled rows reuse the holder kept in the view's tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.user_card_item, null);
                CardViewHolder holder = new CardViewHolder(convertView);
                convertView.setTag(holder);

            }

            CardViewHolder holder = (CardViewHolder) convertView.getTag();
            // Recycled holders must be given the new position on each bind. Their click handler
            // and CVV watcher both look up the card by this index.
            holder.setPosition(position);

            bindCardView(holder, position);

            return convertView;
        }


        private void bindCardView(CardViewHolder holder, int position) {

            // The string cardUtil.c returns for the card's g() picks the icon. "MAES" and "SMAE"
            // both use the maestro drawable, and any unmatched string gets the generic card
            // drawable.
            String cardName = cardUtil.c(cards.get(position).g());
            switch (cardName) {
                case "MAST":
                    holder.cardIcon.setImageResource(R.drawable.master);
                    break;
                case "VISA":
                    holder.cardIcon.setImageResource(R.drawable.visa);
                    break;
                case "MAES":
                    holder.cardIcon.setImageResource(R.drawable.maestro);
                    break;
                case "AMEX":
                    holder.cardIcon.setImageResource(R.drawable.amex);
                    break;
                case "DINR":
                    holder.cardIcon.setImageResource(R.drawable.diner);
                    break;
                case "LASER":
                    holder.cardIcon.setImageResource(R.drawable.laser);
                    break;
                case "JCB":
                    holder.cardIcon.setImageResource(R.drawable.jcb);
                    break;
                case "SMAE":
                    holder.cardIcon.setImageResource(R.drawable.maestro);
                    break;
                case "DISCOVER":
                    holder.cardIcon.setImageResource(R.drawable.discover);
                    break;
                default:
                    holder.cardIcon.setImageResource(R.drawable.card);
                    break;

            }

            // set card number
            holder.cardNumberView.setText(cards.get(position).f());

            // set card name
            holder.cardNameView.setText(cards.get(position).b());

        }

        /**
         * The holder is both the click listener and the CVV watcher owner for one row view, acting
         * on whatever card its position field points at.
         */
        class CardViewHolder implements View.OnClickListener {

            ImageView cardIcon;
            TextView cardNumberView;
            ImageView trashButton;
            TextView cardNameView;
            LinearLayout rowLayout;
            LinearLayout cvvLayout;
            EditText cvvEditText;
            Button payNowButton;

            int position;


            public CardViewHolder(View convertView) {
                cardIcon = (ImageView) convertView.findViewById(R.id.image_view_card_icon);
                cardNumberView = (TextView) convertView.findViewById(R.id.text_view_card_number);
                trashButton = (ImageView) convertView.findViewById(R.id.image_view_card_trash);
                cardNameView = (TextView) convertView.findViewById(R.id.text_view_card_name);
                rowLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_row);
                cvvLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_cvv_paynow);
                payNowButton = (Button) convertView.findViewById(R.id.button_pay_now);
                cvvEditText = (EditText) convertView.findViewById(R.id.edit_text_cvv);

                // All four views share the one onClick, which tells them apart by view id.
                trashButton.setOnClickListener(this);
                cvvLayout.setOnClickListener(this);
                rowLayout.setOnClickListener(this);
                payNowButton.setOnClickListener(this);

                cvvEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // define maximum length of cvv
                        int length = 3;

                        if (cardUtil.c(cards.get(position).g()).contentEquals("AMEX")) {
                            length = 4;
                        }
                        cvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

                        //enable payment button based on cvv length
                        if (cardUtil.a(cards.get(position).g(),
                                s.toString())) {
                            // Pay now is enabled only while cardUtil.a accepts the typed text for
                            // this card, so the button can turn off again after an edit.
                            payNowButton.setEnabled(true);
                        } else {
                            payNowButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            public void setPosition(int index) {
                this.position = index;
            }

            @Override
            public void onClick(View v) {

                //hide/show cvv and pay layout
                if (cvvLayout.getVisibility() == View.VISIBLE) {
                    // Every click on the row, panel, trash or pay now button flips the panel
                    // first. Pressing pay now therefore also collapses it.
                    cvvLayout.setVisibility(View.GONE);
                } else {
                    cvvLayout.setVisibility(View.VISIBLE);
                }

                // delete card
                if (v.getId() == R.id.image_view_card_trash) {
                    // The card is looked up in the activity's storedCards by the holder's current
                    // position.
                    deleteCard(storedCards.get(position));
                }

                //pay with stored card
                if (v.getId() == R.id.button_pay_now) {
                    // The raw text of the CVV field is passed; the length filter above keeps it at
                    // most 3 or 4 characters.
                    payWithCard(storedCards.get(position), cvvEditText.getText().toString());
                }
            }
        }

    }
}
