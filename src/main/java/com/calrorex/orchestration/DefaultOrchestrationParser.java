package com.calrorex.orchestration;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.audio.PlayOption;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.motion.PerformingOption;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultOrchestrationParser implements OrchestrationParser {

    private static final String RES_PKG_NAME = "com.calrorex.resources";
    /**
     * Static, so every parser instance shares one cached pool, which creates threads on demand and
     * reuses idle ones.
     */
    private static final Executor mExecutor = Executors.newCachedThreadPool();

    private final Context mContext;

    public DefaultOrchestrationParser(Context context) {
        mContext = context;
    }

    @Override
    public Promise<Orchestration, ParseException> parse(final Uri uri) {
        final DeferredObject<Orchestration, ParseException> deferred =
                new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The package context is looked up again on every parse and is not cached.
                    Context context = resPkgContext();
                    JSONObject orchestrationJson = readOrchestrationJson(context, uri);
                    deferred.resolve(constructOrchestration(orchestrationJson));
                } catch (ParseException e) {
                    deferred.reject(e);
                }
            }
        });
        return deferred.promise();
    }

    private Context resPkgContext() throws ParseException {
        try {
            // CONTEXT_IGNORE_SECURITY lets the other package's context load regardless of security
            // restrictions. Here it is used only to reach that package's assets.
            return mContext.createPackageContext(RES_PKG_NAME, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ParseException(-40,
                    "Orchestration resource package NOT found.", e);
        }
    }

    private JSONObject readOrchestrationJson(Context resPkgCtx, Uri uri) throws ParseException {
        InputStream is;
        // The scheme is tested by string prefix. Any other URI, whatever its scheme, is resolved
        // as an asset path.
        if(uri.toString().startsWith("file://")) {
            is = getFileInputStream(uri);
        } else {
            is = getInputStream(resPkgCtx, uri);
        }

        InputStreamReader streamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(streamReader);
        String oneLine;
        StringBuilder builder = new StringBuilder();
        try {
            // readLine strips line terminators, so lines are joined with nothing between them.
            // Line breaks between JSON tokens carry no meaning, so the parsed object is
            // unaffected.
            while ((oneLine = reader.readLine()) != null) {
                builder.append(oneLine);
            }
        } catch (IOException e) {
            throw new ParseException(-60,
                    "Illegal orchestration resource file format. Read failed.");
        } finally {
            try {
                // The wrappers are closed outermost first, then the raw stream.
                reader.close();
                streamReader.close();
                is.close();
            } catch (IOException e) {
            }
        }

        JSONObject json;
        try {
            // Trimming drops surrounding whitespace. The text must be a JSON object, so a
            // top-level array also fails here with -60.
            json = new JSONObject(builder.toString().trim());
        } catch (JSONException e) {
            throw new ParseException(-60,
                    "Illegal orchestration resource file format which is NOT a legal json object.");
        }
        return json;
    }

    private InputStream getInputStream(Context resPkgCtx, Uri uri) throws ParseException {
        try {
            // The asset path is built from the URI path alone. For example, a URI whose path is
            // "/intro" opens the asset "dance/intro.json".
            return resPkgCtx.getAssets().open("dance" + uri.getPath() + ".json");
        } catch (IOException e) {
            throw new ParseException(-40,
                    "Orchestration resource file NOT found in the resource package");
        }
    }

    private FileInputStream getFileInputStream(Uri uri) throws ParseException {
        // Both permissions must be granted before the file is opened. Below Android M,
        // checkPermission always reports true.
        if(checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                return new FileInputStream(uri.getPath());
            } catch (IOException io) {
                throw new ParseException(-40,
                        "Orchestration resource file NOT found in the resource package");
            }
        } else {
            throw new ParseException(-60,
                    "Permission READ_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE is denied.");
        }
    }

    private boolean checkPermission(String permission) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks this parser's own context, not the resource package context.
            return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    private Orchestration constructOrchestration(JSONObject json) throws ParseException {
        Orchestration.Builder builder = new Orchestration.Builder();
        try {
            String mainTrack = json.getString(TrackKeys.MAIN_TRACK);
            JSONArray tracksJson = json.getJSONArray(TrackKeys.TRACKS);
            // An empty "tracks" array is rejected. A missing "mainTrack" or "tracks" key throws
            // JSONException instead, which becomes -60 below.
            if (tracksJson.length() <= 0) {
                throw new ParseException(-60,
                        "Illegal orchestration resource file format which has no track.");
            }

            // If no track type equals mainTrack, the index stays 0 and the first track is the main
            // one. If several match, the last match wins.
            int mainTrackIndex = 0;
            ArrayList<Track> trackList = new ArrayList<>(tracksJson.length());
            for (int i = 0; i < tracksJson.length(); ++i) {
                JSONObject trackJson = tracksJson.getJSONObject(i);
                String trackType = trackJson.getString(TrackKeys.TRACK);
                JSONObject segmentJson = trackJson.getJSONObject(TrackKeys.SEGMENT_GROUP);

                Segment segment = constructSegment(segmentJson, trackType);
                Track track = new Track.Builder<>(trackType, segment)
                        .setDescription(trackJson.optString(TrackKeys.TRACK_DESCRIPTION)).build();
                trackList.add(track);

                if (mainTrack.equals(trackType)) {
                    mainTrackIndex = i;
                }
            }

            return builder.addTrackList(trackList).setMainTrackIndex(mainTrackIndex).build();
        } catch (JSONException e) {
            throw new ParseException(-60,
                    "Illegal orchestration resource file format. " + e.getMessage(), e);
        }
    }

    /**
     * A non-empty "children" array makes a SegmentGroup whose children are built recursively with
     * the same track type. A missing or empty array makes a leaf Segment. Both kinds default to
     * loops 1 and duration 0.
     */
    private Segment constructSegment(JSONObject segmentJson, String type) throws ParseException {
        boolean blank = segmentJson.optBoolean(TrackKeys.IS_BLANK, false);

        JSONArray childrenJson = segmentJson.optJSONArray(TrackKeys.CHILDREN);
        if (childrenJson != null && childrenJson.length() != 0) {
            SegmentGroup.Builder builder = new SegmentGroup.Builder();
            builder.setBlank(blank);
            builder.setName(segmentJson.optString(TrackKeys.NAME));
            builder.setDescription(segmentJson.optString(TrackKeys.DESCRIPTION));
            builder.setLoops(segmentJson.optInt(TrackKeys.LOOPS, 1));
            builder.setDuration(segmentJson.optLong(TrackKeys.DURATION, 0L));
            ArrayList<Segment> children = new ArrayList<>(childrenJson.length());
            constructChildren(type, childrenJson, children);
            return builder.addChildren(children).build();
        } else {
            Segment.Builder builder = new Segment.Builder();
            builder.setBlank(blank);
            // Only non-blank leaves need an "option" object. Blank leaves and groups never reach
            // parseOption, so they never need one.
            if (!blank) {
                try {
                    builder.setOption(parseOption(type, segmentJson.getJSONObject(TrackKeys.OPTION)));
                } catch (JSONException e) {
                    throw new ParseException(-60,
                            "Illegal orchestration resource file format. " + e.getMessage(), e);
                }
            }
            builder.setName(segmentJson.optString(TrackKeys.NAME));
            builder.setDescription(segmentJson.optString(TrackKeys.DESCRIPTION));
            builder.setLoops(segmentJson.optInt(TrackKeys.LOOPS, 1));
            builder.setDuration(segmentJson.optLong(TrackKeys.DURATION, 0));
            return builder.build();
        }
    }

    /**
     * The track type decides which option class is built. Motion, audio and emotion options
     * require a "uri" string. Audio is always tagged CONTENT_TYPE_MUSIC. Emotion is always sticky,
     * with loops defaulting to 0. Locomotion reads no URI: duration defaults to 0 and turningAngle
     * defaults to 0, narrowed from double to float.
     */
    private Object parseOption(String type, JSONObject json) throws ParseException {
        try {
            if ("motion".equals(type)) {
                return new PerformingOption.Builder(Uri.parse(json.getString(OptionKeys.URI)))
                        .build();
            } else if ("audio".equals(type)) {
                return new PlayOption.Builder(Uri.parse(json.getString(OptionKeys.URI)),
                        AudioAttributes.CONTENT_TYPE_MUSIC).build();
            } else if ("emotion".equals(type)) {
                return new ExpressingOption.Builder(Uri.parse(json.getString(OptionKeys.URI)))
                        .setLoops(json.optInt(OptionKeys.LOOPS, 0)).setSticky(true).build();
            } else if ("locomotion".equals(type)) {
                return new LocomotionOption.Builder()
                        .setDuration(json.optLong(OptionKeys.DURATION, 0L))
                        .setTurningAngle((float) json.optDouble(OptionKeys.TURNING_ANGLE, 0))
                        .build();
            } else {
                // Reached only for a non-blank leaf, so a track of unknown type made only of blank
                // segments still parses.
                throw new ParseException(-60,
                        "Illegal orchestration resource file format. Unknown track type "
                                + type + ".");
            }
        } catch (JSONException e) {
            throw new ParseException(-60,
                    "Illegal orchestration resource file format. " + e.getMessage(), e);
        }
    }

    /**
     * Children are appended in array order. A ParseException from a nested segment passes through
     * unchanged, because only JSONException is caught here.
     */
    private void constructChildren(String type, JSONArray childrenJson, List<Segment> children) throws ParseException {
        try {
            int len = childrenJson.length();
            for (int i = 0; i < len; ++i) {
                JSONObject jsonObject = childrenJson.getJSONObject(i);
                children.add(constructSegment(jsonObject, type));
            }
        } catch (JSONException e) {
            throw new ParseException(-60,
                    "Illegal orchestration resource file format. " + e.getMessage(), e);
        }
    }

    /**
     * The JSON key names the parser reads. "loops" and "duration" appear both here and in
     * OptionKeys, because segments and options use the same names.
     */
    private final class TrackKeys {

        static final String MAIN_TRACK = "mainTrack";
        static final String TRACKS = "tracks";
        static final String TRACK = "track";
        static final String TRACK_DESCRIPTION = "trackDescription";
        static final String SEGMENT_GROUP = "segmentGroup";
        static final String NAME = "name";
        static final String DESCRIPTION = "description";
        static final String LOOPS = "loops";
        static final String DURATION = "duration";
        static final String IS_BLANK = "isBlank";
        static final String OPTION = "option";
        static final String CHILDREN = "children";
    }

    private static final class OptionKeys {

        static final String URI = "uri";
        static final String TURNING_ANGLE = "turningAngle";
        static final String DURATION = "duration";
        static final String LOOPS = "loops";
    }
}
