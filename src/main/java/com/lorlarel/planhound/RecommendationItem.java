package com.lorlarel.planhound;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * One recommended plan as the recommendations route ranks it for the user's usage: the plan, the
 * top-ups it needs and its monthly costs (rental, usage, tax, total), all as the server words them.
 */
public class RecommendationItem {

    private JSONObject plan = new JSONObject();
    private final LinkedList<Topup> topups = new LinkedList<Topup>();

    /** A pack added to the plan: its page on the plans host, title, validity and cost. */
    public static class Topup {
        private final JSONObject topup;

        Topup(JSONObject topup) {
            this.topup = topup;
        }

        public String getPath() {
            return topup.optString("path");
        }

        public String getTitle() {
            return topup.optString("title");
        }

        public String getValidity() {
            return topup.optString("validity");
        }

        public String getCost() {
            return topup.optString("cost", null);
        }
    }

    public RecommendationItem() {
    }

    /** A plan of the recommendations answer, e.g. as stored in Recommendations.db. */
    public RecommendationItem(String json) throws org.json.JSONException {
        plan = new JSONObject(json);
        JSONArray list = plan.optJSONArray("topups");
        for (int i = 0; list != null && i < list.length(); i++) {
            topups.add(new Topup(list.getJSONObject(i)));
        }
    }

    public String getPlanName() {
        return plan.optString("plan_name");
    }

    public String getOperatorName() {
        return plan.optString("operator_name");
    }

    /** The plan's operator code, or null when the plan is not tied to one. */
    public String hasOperator() {
        return plan.optString("operator", null);
    }

    public String getValidity() {
        return plan.optString("validity");
    }

    public String getCost() {
        return plan.optString("cost");
    }

    public String getEstimatedCost() {
        return plan.optString("estimated_cost");
    }

    public String getTotalCost() {
        return plan.optString("total_cost");
    }

    public String getUsageCost() {
        return plan.optString("usage_cost");
    }

    public String getRentalCost() {
        return plan.optString("rental_cost");
    }

    public String getTax() {
        return plan.optString("tax");
    }

    public String getPlanPath() {
        return plan.optString("plan_path");
    }

    public String getPlanDetail() {
        return plan.optString("plan_detail");
    }

    public LinkedList<Topup> getTopups() {
        return topups;
    }

    public LinkedList<Topup> getTopUps() {
        return topups;
    }

    /** "+ title1 + title2" for the result row; on a row without plan detail it reads as the plan. */
    public CharSequence getTopUpText(boolean planDetailPresent) {
        StringBuilder text = new StringBuilder();
        for (Topup topup : topups) {
            if (planDetailPresent || text.length() > 0) {
                text.append("+ ");
            }
            text.append(topup.getTitle()).append(' ');
        }
        return text.toString().trim();
    }

    @Override
    public String toString() {
        return plan.toString();
    }
}
