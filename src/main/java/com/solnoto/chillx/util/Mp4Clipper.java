/*
 * Cuts a time range out of an MP4 file and writes it as a new timestamped MP4 in a given folder,
 * then reports the result through a UriListener. exportClip builds the output path and passes it
 * to cropMovie. cropMovie parses the movie with mp4parser, moves both cut points onto sync samples
 * of the one track that has them, crops every track to the matching sample range and writes the
 * rebuilt container. The output file and its FileChannel sit in static fields shared by all calls,
 * so closeChannel can stop a running write from elsewhere. closeChannel relies on cropMovie having
 * opened that channel first.
 */
package com.solnoto.chillx.util;

import android.net.Uri;

import com.coremedia.iso.boxes.Container;
import com.solnoto.chillx.callback.UriListener;
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Mp4Clipper
{
    private static final String TAG = Mp4Clipper.class.getSimpleName();
    /**
     * Set by each exportClip call; closeChannel deletes this file if closing the channel fails.
     */
    private static File outputFile;
    /**
     * Opened by cropMovie for the current write and closed in its finally block, or earlier
     * through closeChannel.
     */
    private static FileChannel channel;

    /**
     * startTime and endTime are in milliseconds; clipFilePath is a folder, and the file name is
     * generated inside it.
     */
    public static void exportClip(File mediaFile, String clipFilePath, long startTime, long endTime,
                                  UriListener listener) throws IOException
    {
        // The name is MP4_ plus a yyyyMMdd_HHmmss timestamp, so two exports in the same second get
        // the same path and the later write replaces the earlier file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        String imageFileName = "MP4_" + timeStamp + ".mp4";

        String finalPath = clipFilePath + File.separator + imageFileName;

        outputFile = new File(finalPath);

        outputFile.getParentFile().mkdirs();

        cropMovie(mediaFile, outputFile, startTime, endTime, listener);
    }

    private static void cropMovie(File inputFile, File croppedFile, long start, long end, UriListener listener) throws
            IOException
    {
        // FileDataSourceViaHeapImpl reads from the file path, and MovieCreator parses the box
        // structure into a Movie with its tracks.
        Movie movie = MovieCreator.build(new FileDataSourceViaHeapImpl(inputFile.getAbsolutePath()));

        List<Track> tracks = movie.getTracks();

        // The original tracks stay in the local list while the movie is emptied, so the loop below
        // can add back one cropped version per original track.
        movie.setTracks(new LinkedList<Track>());

        // remove all tracks we will create new tracks from the old

        double startTime = start / 1000;

        // Both cut points are turned from milliseconds into seconds so they compare with the
        // per-sample times computed from the timescale.
        double endTime = end / 1000;

        // Only one track may move the cut points; a second track with sync samples makes the loop
        // throw.
        boolean timeCorrected = false;

        // Here we try to find a track that has sync samples. Since we can only start decoding

        // at such a sample we SHOULD make sure that the start of the new fragment is exactly

        // such a frame

        for (Track track : tracks)
        {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0)
            {
                if (timeCorrected)
                {
                    // This exception here could be a false positive in case we have multiple tracks

                    // with sync samples at exactly the same positions. E.g. a single movie containing

                    // multiple qualities of the same video

                    throw new RuntimeException("The startTime has already been corrected by another track " +
                            "with SyncSample. Not Supported.");
                }

                // Start moves back to the sync sample at or before it and end moves forward to the
                // first sync sample after it, so the clip can widen but not shrink; with sync
                // times 0, 2 and 4 s, a cut from 3 to 3 becomes 2 to 4.
                startTime = correctTimeToSyncSample(track, startTime, false);

                endTime = correctTimeToSyncSample(track, endTime, true);

                timeCorrected = true;
            }
        }

        // Each track walks its own sample durations to find the sample indices that cover the
        // corrected start and end.
        for (Track track : tracks)
        {
            long currentSample = 0;

            double currentTime = 0;

            // lastTime starts at -1 so sample 0 at time 0 passes the currentTime > lastTime test;
            // a sample after a zero-length one has the same start time and is skipped by that
            // test.
            double lastTime = -1;

            long startSample = -1;

            long endSample = -1;

            for (int i = 0; i < track.getSampleDurations().length; i++)
            {
                long delta = track.getSampleDurations()[i];

                // startSample ends as the last sample starting at or before startTime: with 0.5 s
                // samples (starting at 0.0, 0.5, 1.0) and startTime 1.0 it is sample 2.
                if (currentTime > lastTime && currentTime <= startTime)
                {
                    // current sample is still before the new starttime
                    startSample = currentSample;
                }

                // endSample is found the same way for endTime; in that example an endTime of 2.0
                // gives sample 4.
                if (currentTime > lastTime && currentTime <= endTime)
                {
                    // current sample is after the new start time and still before the new endtime

                    endSample = currentSample;
                }

                lastTime = currentTime;

                // Durations are in timescale units, so dividing by the timescale gives seconds;
                // 500 at timescale 1000 is 0.5 s.
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();

                currentSample++;
            }

            // A track with no samples leaves both indices at -1 here.
            movie.addTrack(new AppendTrack(new CroppedTrack(track, startSample, endSample)));

        }

        croppedFile.getParentFile().mkdirs();

        if (!croppedFile.exists())
        {
            croppedFile.createNewFile();
        }

        // DefaultMp4Builder lays out the cropped movie as a new container before the output stream
        // is opened.
        Container out = new DefaultMp4Builder().build(movie);

        FileOutputStream fos = new FileOutputStream(croppedFile);

        // Kept in the static field so closeChannel can reach it while writeContainer runs.
        channel = fos.getChannel();

        try
        {
            // If the channel is closed during this write, as closeChannel does, the
            // ClosedChannelException handler deletes the partial file without telling the listener
            // or rethrowing; any other IOException also deletes the file but propagates.
            out.writeContainer(channel);

            if (listener != null)
            {
                // Uri.parse gets a bare file path with no scheme, and the listener is only called
                // after a complete write.
                listener.onUriReceived(Uri.parse(croppedFile.toString()));
            }
        }
        catch (ClosedChannelException closedChannelException)
        {
            // ignore
            croppedFile.delete();
        }
        catch (IOException oe)
        {
            croppedFile.delete();
            throw oe;
        }
        finally
        {
            // Both closes run on success and on failure: first the channel, then the stream that
            // owns it.
            channel.close();
            fos.close();
        }
    }

    /**
     * Returns the time in seconds of a sync sample near cutHere. With next true it is the first
     * sync sample strictly after cutHere; otherwise it is the last one at or before it, or 0 when
     * the first sync sample already lies after cutHere. When cutHere is past every sync sample,
     * both modes return the last one. getSyncSamples must be sorted ascending for the binary
     * searches.
     */
    private static double correctTimeToSyncSample(Track track, double cutHere, boolean next)
    {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;

        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++)
        {
            long delta = track.getSampleDurations()[i];

            // Sync sample numbers count from 1 while currentSample counts from 0; the hit position
            // in the sorted array picks the slot, so timeOfSyncSamples stays in time order.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0)
            {
                // samples always start with 1 but we start with zero therefore +1

                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }

            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();

            currentSample++;

        }

        double previous = 0;

        for (double timeOfSyncSample : timeOfSyncSamples)
        {
            if (timeOfSyncSample > cutHere)
            {
                if (next)
                {
                    return timeOfSyncSample;
                }
                else
                {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }

        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * Closes the shared channel from outside a running write; if closing fails, the static output
     * file is deleted and the error printed.
     */
    public static void closeChannel()
    {
        try
        {
            channel.close();
        }
        catch (IOException e)
        {
            outputFile.delete();
            e.printStackTrace();
        }
    }
}
