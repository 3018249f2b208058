/*
 * Robolectric tests for DefaultOrchestrationParser, which turns an orchestration URI into an
 * Orchestration of typed tracks handed back through a Promise. Each test parses either a document
 * named inside the installed resource package or a JSON file written to a temporary folder, awaits
 * the promise, and checks the track tree or the rejection code. A -40 code marks a missing package
 * or file, and a -60 code marks a denied storage permission or an illegal document. The tree
 * helper flattens a segment and its children into one string, so a whole segment hierarchy can be
 * checked with one assertion.
 */
package com.calrorex.orchestration;

import android.Manifest;
import android.app.Application;
import android.net.Uri;

import com.calrorex.async.Promise;
import com.calrorex.audio.PlayOption;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.motion.PerformingOption;
import com.calrorex.stubs.ResourcePackage;
import com.calrorex.testutil.Await;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultOrchestrationParserTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The smallest motion track the parser accepts: one segment group whose option carries a URI.
     * It is written with single quotes, which parseFile turns into double quotes.
     */
    private static final String MOTION = "{'track':'motion','segmentGroup':{'option':{'uri':'m'}}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private DefaultOrchestrationParser parser;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new parser bound to the test application.
        parser = new DefaultOrchestrationParser(app);
    }

    @Test
    public void parsesDanceOfTheResourcePackage() {
        // Parsing by package name needs the package installed; without it, parse rejects with -40,
        // as missingPackageOrFileRejectsWith40 shows.
        ResourcePackage.install(app);
        Orchestration wave = Await.done(parser.parse(Uri.parse("orchestration://x/wave")));

        List<Track> tracks = wave.getTracks();
        assertEquals(4, tracks.size());
        // Index 1 is the audio track, so the main track need not be the first one.
        assertEquals(1, wave.getMainTrackIndex());
        assertEquals("motion arms", tracks.get(0).getType() + " " + tracks.get(0).getDescription());
        assertEquals("all 2x0 (raise 1x1500 motion://raise) (rest 1x500 blank)"
                + " (twice 1x0 (wave 3x0 motion://wave))", tree(tracks.get(0).getSegment()));
        assertEquals("audio ", tracks.get(1).getType() + " " + tracks.get(1).getDescription());
        PlayOption play = (PlayOption) tracks.get(1).getSegment().getOption();
        assertEquals("music://wave.mp3 2", play.getUri() + " " + play.getContentType());
        Segment smile = tracks.get(2).getSegment();
        ExpressingOption expressing = (ExpressingOption) smile.getOption();
        assertEquals("emotion://smile 4 true", expressing.getUri() + " " + expressing.getLoops()
                + " " + expressing.isSticky());
        // The smile segment has an empty name, so its tree string starts with a space, followed by
        // 1 loop and duration 0.
        assertEquals(" 1x0", tree(smile));
        LocomotionOption move = (LocomotionOption) tracks.get(3).getSegment().getOption();
        assertEquals(2000, move.getDuration());
        // The zero delta means the half degree must come through parsing exactly.
        assertEquals(90.5f, move.getTurningAngle(), 0f);

        // No track of the main type: the first is main.
        Orchestration bow = Await.done(parser.parse(Uri.parse("orchestration://x/bow")));
        assertEquals(0, bow.getMainTrackIndex());
        assertEquals(0, ((ExpressingOption) bow.getTracks().get(0).getSegment().getOption()).getLoops());
    }

    @Test
    public void parsesFileWhenBothStoragePermissionsAreGranted() throws IOException {
        ResourcePackage.install(app);
        // Both READ and WRITE must be granted; deniedPermissionOrIllegalDocumentRejectsWith60
        // shows that READ alone is rejected with -60.
        shadowOf(app).grantPermissions(READ, WRITE);

        // Three tracks: a motion track, a blank light track, and a second motion segment named b.
        Orchestration orchestration = Await.done(parseFile(doc(MOTION
                + ",{'track':'light','segmentGroup':{'isBlank':true}},"
                + "{'track':'motion','segmentGroup':{'name':'b','option':{'uri':'motion://b'}}}")));

        assertEquals(3, orchestration.getTracks().size());
        // Several tracks of the main type: the last is main.
        assertEquals(2, orchestration.getMainTrackIndex());
        assertEquals("light", orchestration.getTracks().get(1).getType());
        // The document gives b no loops and no duration, and it comes out as 1 loop with duration
        // 0.
        assertEquals("b 1x0 motion://b", tree(orchestration.getTracks().get(2).getSegment()));
    }

    @Test
    public void missingPackageOrFileRejectsWith40() {
        Uri wave = Uri.parse("orchestration://x/wave");
        // Before the package is installed, even a package URI rejects with -40.
        assertEquals(-40, Await.failure(parser.parse(wave)).getCode());

        ResourcePackage.install(app);
        shadowOf(app).grantPermissions(READ, WRITE);
        // With the package installed and both permissions granted, an unknown document name and a
        // missing file still give -40, so -40 marks absence rather than permission.
        assertEquals(-40, Await.failure(parser.parse(Uri.parse("orchestration://x/none"))).getCode());
        Uri none = Uri.fromFile(new File(tmp.getRoot(), "none.json"));
        assertEquals(-40, Await.failure(parser.parse(none)).getCode());
    }

    @Test
    public void deniedPermissionOrIllegalDocumentRejectsWith60() throws IOException {
        ResourcePackage.install(app);
        // With only READ granted, a valid document is still refused with -60.
        shadowOf(app).grantPermissions(READ);
        assertEquals(-60, Await.failure(parseFile(doc(MOTION))).getCode());

        // WRITE is now granted along with READ, so every rejection below comes from the document
        // text alone.
        shadowOf(app).grantPermissions(WRITE);
        // The illegal texts are a top-level array, blank text, an empty track list, a document
        // without mainTrack, a track without a segmentGroup, a light track whose segment carries
        // an option, and a child segment that has a name but no option.
        String[] illegal = {
                "['x']", " ", doc(""), "{'tracks':[" + MOTION + "]}",
                doc("{'track':'motion'}"),
                doc("{'track':'light','segmentGroup':{'option':{'uri':'l'}}}"),
                doc("{'track':'motion','segmentGroup':{'children':[{'name':'no option'}]}}")};
        for (String text : illegal) {
            // The document text is the assertion message, so a failure names the offending input.
            assertEquals(text, -60, Await.failure(parseFile(text)).getCode());
        }
    }

    private static String doc(String tracks) {
        // Wraps track JSON objects in a document whose main track type is motion.
        return "{'mainTrack':'motion','tracks':[" + tracks + "]}";
    }

    private Promise<Orchestration, ParseException> parseFile(String text) throws IOException {
        // Each call writes a new temporary file, so several parses in one test don't overwrite
        // each other.
        File file = tmp.newFile();
        Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return parser.parse(Uri.fromFile(file));
    }

    /** Name, loops x duration, blank or motion URI, then the children in order. */
    private static String tree(Segment segment) {
        StringBuilder text = new StringBuilder(segment.getName()).append(' ')
                .append(segment.getLoops()).append('x').append(segment.getDuration());
        if (segment.isBlank()) {
            text.append(" blank");
        }
        // Only performing options add a URI to the tree string; options of any other kind add
        // nothing.
        if (segment.getOption() instanceof PerformingOption) {
            text.append(' ').append(((PerformingOption) segment.getOption()).getUri());
        }
        // Groups recurse, with each child in parentheses, which gives the nested form checked in
        // parsesDanceOfTheResourcePackage.
        if (segment instanceof SegmentGroup) {
            for (Segment child : ((SegmentGroup) segment).getChildren()) {
                text.append(" (").append(tree(child)).append(')');
            }
        }
        return text.toString();
    }
}
