package com.pelviria.rechargesdk;

import com.lorlarel.planhound.R;

/**
 * Resource ids of the recharge SDK. The SDK ships inside the app and uses the app's resources, so
 * each name points at the app's R value of the same type and name.
 */
public final class AppResources {

    private AppResources() {
    }

    /** Animations used by the SDK screens. */
    public static final class AnimResources {
        public static final int rotate = R.anim.rotate;
        public static final int slide_in_bottom = R.anim.slide_in_bottom;
        public static final int slide_in_top = R.anim.slide_in_top;
        public static final int slide_out_bottom = R.anim.slide_out_bottom;
        public static final int slide_out_top = R.anim.slide_out_top;
    }

    /** Colours used by the SDK screens. */
    public static final class ColorResources {
        public static final int planhound_radio_btn_color = R.color.planhound_radio_btn_color;
        public static final int white = R.color.white;
    }

    /** Drawables used by the SDK screens. */
    public static final class DrawableResources {
        public static final int amex = R.drawable.amex;
        public static final int card = R.drawable.card;
        public static final int custom_actionbar_bg = R.drawable.custom_actionbar_bg;
        public static final int diner = R.drawable.diner;
        public static final int discover = R.drawable.discover;
        public static final int failure = R.drawable.failure;
        public static final int ic_recommendations_small_icon = R.drawable.ic_recommendations_small_icon;
        public static final int incomplete = R.drawable.incomplete;
        public static final int jcb = R.drawable.jcb;
        public static final int laser = R.drawable.laser;
        public static final int logo_amazon = R.drawable.logo_amazon;
        public static final int logo_freecharge = R.drawable.logo_freecharge;
        public static final int logo_mobikwik = R.drawable.logo_mobikwik;
        public static final int logo_ola = R.drawable.logo_ola;
        public static final int logo_paypal = R.drawable.logo_paypal;
        public static final int logo_paytm = R.drawable.logo_paytm;
        public static final int logo_phonepe = R.drawable.logo_phonepe;
        public static final int logo_simpl = R.drawable.logo_simpl;
        public static final int logo_upi = R.drawable.logo_upi;
        public static final int maestro = R.drawable.maestro;
        public static final int master = R.drawable.master;
        public static final int ofailure = R.drawable.ofailure;
        public static final int offer_icon = R.drawable.offer_icon;
        public static final int oincomplete = R.drawable.oincomplete;
        public static final int osuccess = R.drawable.osuccess;
        public static final int planhound_logo_2013 = R.drawable.planhound_logo_2013;
        public static final int rupay = R.drawable.rupay;
        public static final int success = R.drawable.success;
        public static final int visa = R.drawable.visa;
    }

    /** View and menu item ids used by the SDK screens. */
    public static final class IdResources {
        public static final int action_bar_share = R.id.action_bar_share;
        public static final int ad_choices_container = R.id.ad_choices_container;
        public static final int add_amount_text = R.id.add_amount_text;
        public static final int add_amount_to_wallet_button = R.id.add_amount_to_wallet_button;
        public static final int add_card = R.id.add_card;
        public static final int add_card_layout = R.id.add_card_layout;
        public static final int amount = R.id.amount;
        public static final int amount_title = R.id.amount_title;
        public static final int amount_to_add_to_wallet = R.id.amount_to_add_to_wallet;
        public static final int app_share = R.id.app_share;
        public static final int available_recharge_points = R.id.available_recharge_points;
        public static final int banks_container = R.id.banks_container;
        public static final int bbps_layout = R.id.bbps_layout;
        public static final int button_card_make_payment = R.id.button_card_make_payment;
        public static final int button_pay_now = R.id.button_pay_now;
        public static final int card_title1 = R.id.card_title1;
        public static final int card_title2 = R.id.card_title2;
        public static final int card_title3 = R.id.card_title3;
        public static final int card_toggle = R.id.card_toggle;
        public static final int cards_container = R.id.cards_container;
        public static final int carrier = R.id.carrier;
        public static final int carrier_title = R.id.carrier_title;
        public static final int cbutton1 = R.id.cbutton1;
        public static final int ceditText1 = R.id.ceditText1;
        public static final int chat_with_us_button = R.id.chat_with_us_button;
        public static final int check_box_save_card = R.id.check_box_save_card;
        public static final int confirm_account_progress_bar = R.id.confirm_account_progress_bar;
        public static final int confirm_btn = R.id.confirm_btn;
        public static final int confirmation_code = R.id.confirmation_code;
        public static final int contact_label = R.id.contact_label;
        public static final int couponcontainer = R.id.couponcontainer;
        public static final int couponquestion = R.id.couponquestion;
        public static final int detailcontainer = R.id.detailcontainer;
        public static final int edit_text_card_cvv = R.id.edit_text_card_cvv;
        public static final int edit_text_card_number = R.id.edit_text_card_number;
        public static final int edit_text_cvv = R.id.edit_text_cvv;
        public static final int edit_text_expiry_month = R.id.edit_text_expiry_month;
        public static final int edit_text_name_on_card = R.id.edit_text_name_on_card;
        public static final int expiry_date = R.id.expiry_date;
        public static final int expiry_message = R.id.expiry_message;
        public static final int faq_link = R.id.faq_link;
        public static final int image_view_card_icon = R.id.image_view_card_icon;
        public static final int image_view_card_trash = R.id.image_view_card_trash;
        public static final int imageView1 = R.id.imageView1;
        public static final int info_message = R.id.info_message;
        public static final int linear_layout_cvv_paynow = R.id.linear_layout_cvv_paynow;
        public static final int linear_layout_row = R.id.linear_layout_row;
        public static final int list_view_user_card = R.id.list_view_user_card;
        public static final int main_chat = R.id.main_chat;
        public static final int main_share = R.id.main_share;
        public static final int make_payment_label = R.id.make_payment_label;
        public static final int native_ad_body = R.id.native_ad_body;
        public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
        public static final int native_ad_container = R.id.native_ad_container;
        public static final int native_ad_icon = R.id.native_ad_icon;
        public static final int native_ad_media = R.id.native_ad_media;
        public static final int native_ad_social_context = R.id.native_ad_social_context;
        public static final int native_ad_sponsored_label = R.id.native_ad_sponsored_label;
        public static final int native_ad_title = R.id.native_ad_title;
        public static final int nb_title1 = R.id.nb_title1;
        public static final int nb_title2 = R.id.nb_title2;
        public static final int nb_title3 = R.id.nb_title3;
        public static final int net_banking_title = R.id.net_banking_title;
        public static final int netbanking_container = R.id.netbanking_container;
        public static final int netbanking_webview = R.id.netbanking_webview;
        public static final int number = R.id.number;
        public static final int number_title = R.id.number_title;
        public static final int ola_couponcode_message = R.id.ola_couponcode_message;
        public static final int or_label = R.id.or_label;
        public static final int order = R.id.order;
        public static final int other_charges = R.id.other_charges;
        public static final int otp_code = R.id.otp_code;
        public static final int otp_confirm_button = R.id.otp_confirm_button;
        public static final int otp_confirm_container = R.id.otp_confirm_container;
        public static final int otp_container = R.id.otp_container;
        public static final int otp_initiate_button = R.id.otp_initiate_button;
        public static final int otp_initiate_container = R.id.otp_initiate_container;
        public static final int otp_phone_number = R.id.otp_phone_number;
        public static final int partial_wallet = R.id.partial_wallet;
        public static final int partial_wallet_label = R.id.partial_wallet_label;
        public static final int payment = R.id.payment;
        public static final int payment_amount = R.id.payment_amount;
        public static final int payment_error_message = R.id.payment_error_message;
        public static final int payment_header_amount = R.id.payment_header_amount;
        public static final int payment_header_container = R.id.payment_header_container;
        public static final int payment_header_logo = R.id.payment_header_logo;
        public static final int payment_header_text = R.id.payment_header_text;
        public static final int payu_wallet = R.id.payu_wallet;
        public static final int progressBar1 = R.id.progressBar1;
        public static final int radio0 = R.id.radio0;
        public static final int radio1 = R.id.radio1;
        public static final int radio2 = R.id.radio2;
        public static final int radio3 = R.id.radio3;
        public static final int radio_amazonpay = R.id.radio_amazonpay;
        public static final int radio_amon = R.id.radio_amon;
        public static final int radio_epay = R.id.radio_epay;
        public static final int radio_epay_newtag = R.id.radio_epay_newtag;
        public static final int radio_free = R.id.radio_free;
        public static final int radio_idea_money = R.id.radio_idea_money;
        public static final int radio_jio = R.id.radio_jio;
        public static final int radio_lazypay = R.id.radio_lazypay;
        public static final int radio_mobi = R.id.radio_mobi;
        public static final int radio_ola = R.id.radio_ola;
        public static final int radio_oxicash = R.id.radio_oxicash;
        public static final int radio_paypal = R.id.radio_paypal;
        public static final int radio_paypal_newtag = R.id.radio_paypal_newtag;
        public static final int radio_paytm = R.id.radio_paytm;
        public static final int radio_payz = R.id.radio_payz;
        public static final int radio_phonepe = R.id.radio_phonepe;
        public static final int radio_simpl = R.id.radio_simpl;
        public static final int radio_tez = R.id.radio_tez;
        public static final int radio_upi = R.id.radio_upi;
        public static final int radio_ypay = R.id.radio_ypay;
        public static final int rateus_close = R.id.rateus_close;
        public static final int ratingBar = R.id.ratingBar;
        public static final int receipt_link = R.id.receipt_link;
        public static final int recharge_points_progress_bar = R.id.recharge_points_progress_bar;
        public static final int refund_button = R.id.refund_button;
        public static final int resend_confirm_email_btn = R.id.resend_confirm_email_btn;
        public static final int selected_card = R.id.selected_card;
        public static final int spinner_netbanking = R.id.spinner_netbanking;
        public static final int splash_logo = R.id.splash_logo;
        public static final int status = R.id.status;
        public static final int status_card_view_ad = R.id.status_card_view_ad;
        public static final int status_container = R.id.status_container;
        public static final int status_description = R.id.status_description;
        public static final int status_help = R.id.status_help;
        public static final int status_processing_label = R.id.status_processing_label;
        public static final int status_scrollview = R.id.status_scrollview;
        public static final int status_webview = R.id.status_webview;
        public static final int support_email_link = R.id.support_email_link;
        public static final int support_link = R.id.support_link;
        public static final int support_message = R.id.support_message;
        public static final int sv = R.id.sv;
        public static final int termsandcond = R.id.termsandcond;
        public static final int termsandcondtextview = R.id.termsandcondtextview;
        public static final int text_view_card_name = R.id.text_view_card_name;
        public static final int text_view_card_number = R.id.text_view_card_number;
        public static final int textView1 = R.id.textView1;
        public static final int textView2 = R.id.textView2;
        public static final int textView3 = R.id.textView3;
        public static final int tnc_checkbox = R.id.tnc_checkbox;
        public static final int tnc_container = R.id.tnc_container;
        public static final int tnc_label = R.id.tnc_label;
        public static final int tnc_link = R.id.tnc_link;
        public static final int top_banks_axis = R.id.top_banks_axis;
        public static final int top_banks_hdfc = R.id.top_banks_hdfc;
        public static final int top_banks_icici = R.id.top_banks_icici;
        public static final int top_banks_kotak = R.id.top_banks_kotak;
        public static final int top_banks_sbi = R.id.top_banks_sbi;
        public static final int top_banks_yes = R.id.top_banks_yes;
        public static final int upi_vpa = R.id.upi_vpa;
        public static final int upi_vpa_label = R.id.upi_vpa_label;
        public static final int upi_vpa_layout = R.id.upi_vpa_layout;
        public static final int verify_account_layout = R.id.verify_account_layout;
        public static final int voucher_link = R.id.voucher_link;
        public static final int wallet_radio_btn = R.id.wallet_radio_btn;
        public static final int webView1 = R.id.webView1;
    }

    /** Layouts used by the SDK screens. */
    public static final class LayoutResources {
        public static final int activity_card = R.layout.activity_card;
        public static final int activity_initiate = R.layout.activity_initiate;
        public static final int activity_net_banking = R.layout.activity_net_banking;
        public static final int custom_planhound_recharge_spinner = R.layout.custom_planhound_recharge_spinner;
        public static final int infoactivity = R.layout.infoactivity;
        public static final int rateus = R.layout.rateus;
        public static final int rechargegateway = R.layout.rechargegateway;
        public static final int rechargepayment = R.layout.rechargepayment;
        public static final int status = R.layout.status;
        public static final int usage_native_ads_card_status = R.layout.usage_native_ads_card_status;
        public static final int user_card_item = R.layout.user_card_item;
        public static final int wallet_screen = R.layout.wallet_screen;
    }

    /** Menus used by the SDK screens. */
    public static final class MenuResources {
        public static final int main_menu = R.menu.main_menu;
        public static final int status_menu = R.menu.status_menu;
    }

    /** Strings used by the SDK screens. */
    public static final class StringResources {
        public static final int fb_native_status_ad = R.string.fb_native_status_ad;
        public static final int payment_amount = R.string.payment_amount;
        public static final int payment_other_charges = R.string.payment_other_charges;
    }
}
