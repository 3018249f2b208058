package com.calrorex.orchestration;

import android.net.Uri;

import com.calrorex.async.Promise;

/**
 * Turns the orchestration document that a URI names into an {@link Orchestration}.
 */
public interface OrchestrationParser {

    Promise<Orchestration, ParseException> parse(Uri uri);
}
