package com.lorlarel.planhound;

import com.lorlarel.planhound.store.ComparisonStore;

import java.util.ArrayList;

/** The recommended plans the list and details screens show, read from the ComparisonStore. */
public class CardData {

    private static CardData instance;
    private ArrayList<RecommendationItem> plans = new ArrayList<RecommendationItem>();
    private boolean more;

    public static synchronized CardData getInstance() {
        if (instance == null) {
            instance = new CardData();
            instance.recompute();
        }
        return instance;
    }

    /** The shared list, read again from the store. */
    public static CardData load() {
        CardData data = getInstance();
        data.recompute();
        return data;
    }

    /** Reads the stored plans again (after a refresh or a page loaded by ComparisonStore.reload). */
    public synchronized void recompute() {
        ComparisonStore store = ComparisonStore.getInstance(AppConfig.appContext);
        plans = store.getPlans();
        more = store.hasMore();
    }

    public boolean hasMore() {
        return more;
    }

    public boolean isEmpty() {
        return plans.isEmpty();
    }

    public ArrayList<RecommendationItem> getPlanList() {
        return plans;
    }

    public ArrayList<RecommendationItem> getPlans() {
        return plans;
    }

    public RecommendationItem getPlan(int position) {
        return position >= 0 && position < plans.size() ? plans.get(position) : null;
    }
}
