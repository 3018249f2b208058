package com.calrorex.competition;

import java.util.ArrayList;
import java.util.List;

/**
 * A session in which a caller holds the competing items it uses.
 */
public class CompetitionSession {

    private final String sessionId;
    private final List<CompetingItem> competingItems;

    public CompetitionSession(String sessionId, List<CompetingItem> competingItems) {
        this.sessionId = sessionId;
        this.competingItems = new ArrayList<>(competingItems);
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<CompetingItem> getCompetingItems() {
        return competingItems;
    }
}
