/*
 * Client view of one robot service. call returns a promise of the result Param or a CallException.
 * callStickily also reports progress as Param values. getCompetingItems lists the service's
 * competing items.
 */
package com.calrorex.service;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.competition.CompetingItem;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;

import java.util.List;

/**
 * Calls the paths of one robot service.
 */
public interface ServiceProxy {

    Promise<Param, CallException> call(String path, Param param);

    ProgressivePromise<Param, CallException, Param> callStickily(String path, Param param);

    List<CompetingItem> getCompetingItems();
}
