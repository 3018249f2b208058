/*
 * Builds a proxy for a named service whose requests say who is calling and, optionally, which
 * competition session the call belongs to. The nested Builder works out a requester type and name
 * from the given RobotContext. It copies the session's id and competing items into a
 * CompetitionSessionInfo. It then passes the resulting ParcelRequestContext, together with the IPC
 * callable and main-thread handler taken from Unsafe, to the sticky-callable superclass.
 * getCompetingItems returns the items from that session info, or null when no session was set.
 */
package com.calrorex.service;

import android.os.Handler;
import android.util.Pair;

import com.calrorex.call.BaseConvenientStickyCallable;
import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.competition.CompetitionSessionInfo;
import com.calrorex.context.GlobalContext;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiverContext;
import com.calrorex.master.Unsafe;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.skill.BaseSkill;

import java.util.List;

public class ServiceProxyImpl extends BaseConvenientStickyCallable implements ServiceProxy {

    /**
     * Comes from the built CompetitionSessionInfo, so it stays null when the Builder was given no
     * competition session.
     */
    private List<CompetingItem> mCompetingItems;

    private ServiceProxyImpl(
            IPCByMasterCallable ipcByMasterCallable,
            Handler mainThreadHandler,
            ParcelRequestContext requestContext,
            List<CompetingItem> competingItems) {
        // Each proxy gets its own new ParcelRequestConfig.Builder rather than a shared one.
        super(
                ipcByMasterCallable,
                mainThreadHandler,
                requestContext,
                new ParcelRequestConfig.Builder()
        );
        mCompetingItems = competingItems;
    }

    @Override
    public List<CompetingItem> getCompetingItems() {
        return mCompetingItems;
    }

    public static class Builder {

        private String serviceName;
        private RobotContext robotContext;
        private CompetitionSession competitionSession;

        public Builder(String serviceName, RobotContext robotContext) {
            this.serviceName = serviceName;
            this.robotContext = robotContext;
        }

        public Builder setCompetitionSession(CompetitionSession competitionSession) {
            this.competitionSession = competitionSession;
            return this;
        }

        /**
         * resolveRequestContext runs first, so an unknown context type throws
         * IllegalStateException before Unsafe is touched; for example, a BaseSkill named "clock"
         * yields requester type "skill" and requester "clock", while a GlobalContext yields
         * "global-context" and a null requester.
         */
        public ServiceProxyImpl build() {
            Pair<String, String> requestContext = resolveRequestContext(robotContext);
            CompetitionSessionInfo competitionSessionInfo =
                    buildSessionInfo(competitionSession, requestContext.second);

            Unsafe unsafe = Unsafe.get();
            return new ServiceProxyImpl(
                    unsafe.getIpcByMasterCallable(),
                    unsafe.getHandlerOnMainThread(),
                    new ParcelRequestContext.Builder("service", serviceName)
                            .setCompetingSession(competitionSessionInfo)
                            .setRequesterType(requestContext.first)
                            .setRequester(requestContext.second)
                            .build(),
                    null == competitionSessionInfo ? null : competitionSessionInfo.getCompetingItems()
            );
        }

        /**
         * With no session this returns null, which leaves both the request's competing session and
         * the proxy's competing items null.
         */
        private CompetitionSessionInfo buildSessionInfo(CompetitionSession competitionSession, String requester) {
            if (null == competitionSession) {
                return null;
            }

            CompetitionSessionInfo.Builder sessionInfoBuilder = new CompetitionSessionInfo.Builder();
            sessionInfoBuilder.setSessionId(competitionSession.getSessionId());

            sessionInfoBuilder.addCompetingItemAll(competitionSession.getCompetingItems());

            return sessionInfoBuilder.build();
        }

        /**
         * The instanceof checks run in order and the first match wins, so a context that is both a
         * BaseSkill and one of the later types is reported as a skill.
         */
        private Pair<String, String> resolveRequestContext(RobotContext robotContext) {
            if (robotContext instanceof BaseSkill) {
                return new Pair<>("skill", ((BaseSkill) robotContext).getName());
            } else if (robotContext instanceof RobotService) {
                return new Pair<>("service", ((RobotService) robotContext).getName());
            } else if (robotContext instanceof EventReceiverContext) {
                // Event receivers and the global context have no name here, so the requester half
                // of the pair is null.
                return new Pair<>("event-receiver", null);
            } else if (robotContext instanceof GlobalContext) {
                return new Pair<>("global-context", null);
            } else {
                throw new IllegalStateException("Internal error. Unknown context type.");
            }
        }
    }
}
