// Stand-in for PayU's PayuUtils (shrunk name c.c): card issuer, CVV check, stored-card grouping.
package com.payu.india.c;

import android.content.Context;

import com.payu.india.Model.StoredCard;

import java.util.ArrayList;
import java.util.HashMap;

public class c {

    /** The issuer of a card number or bin ("VISA", "MAST", "AMEX", ...), "" when unknown. */
    public String c(String number) {
        if (number == null || !number.matches("\\d{2,}")) {
            return "";
        }
        String n = (number + "000000").substring(0, 6);
        int two = Integer.parseInt(n.substring(0, 2));
        int four = Integer.parseInt(n.substring(0, 4));
        int six = Integer.parseInt(n);
        if (n.matches("504435|504645|504775|504809|504993|600206|603845|622018")) {
            return "SMAE";
        }
        if (four == 6304 || four == 6706 || four == 6709 || four == 6771) {
            return "LASER";
        }
        if (n.startsWith("4")) {
            return "VISA";
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MAST";
        }
        if (two == 34 || two == 37) {
            return "AMEX";
        }
        if (two == 36 || two == 38 || (six >= 300000 && six <= 305999)) {
            return "DINR";
        }
        if (two == 35) {
            return "JCB";
        }
        if (n.startsWith("508") || two == 60 || two == 81 || two == 82 || n.startsWith("6521") || n.startsWith("6522")) {
            return "RUPAY";
        }
        if (four == 6011 || two == 65 || (six >= 644000 && six <= 649999)) {
            return "DISCOVER";
        }
        if (two == 50 || (two >= 56 && two <= 69)) {
            return "MAES";
        }
        return "";
    }

    /** Whether the CVV fits the card: four digits for AMEX, none needed for SMAE, else three. */
    public boolean a(String number, String cvv) {
        String issuer = c(number);
        if (issuer.equals("SMAE")) {
            return true;
        }
        return cvv != null && cvv.matches(issuer.equals("AMEX") ? "\\d{4}" : "\\d{3}");
    }

    /** The stored cards under "store_card". */
    public HashMap<String, ArrayList<StoredCard>> a(Context context, ArrayList<StoredCard> cards) {
        HashMap<String, ArrayList<StoredCard>> grouped = new HashMap<String, ArrayList<StoredCard>>();
        grouped.put("store_card", cards == null ? new ArrayList<StoredCard>() : new ArrayList<StoredCard>(cards));
        return grouped;
    }
}
