/*
 * Saves a channel by sending a multipart form to the service's saveChannel endpoint. saveChannel
 * sets url and calls send, then returns the reply as a JSONObject; any other reply is passed to
 * logFailure and the ClassCastException is rethrown. writeParams is the override that fills the
 * form from the Channel given to the constructor. Text fields go through addField, while the cover
 * image, when present, is written by hand onto writer and outputStream as a PNG file part.
 */
package com.solnoto.chillx.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelSaveRequest extends MultipartRequest
{
    /**
     * Form field names; each one names a single multipart part in the saveChannel request.
     */
    private final String channelIdKey = "channelId";
    private final String channelNameKey = "channelName";
    private final String descriptionKey = "description";
    private final String userIdKey = "userId";
    private final String categoriesKey = "categories";
    private final String locationKey = "location";
    private final String channelPrivacyKey = "channelPrivacy";
    private final String channelLanguageKey = "channelLanguage";
    private final String channelImageKey = "channelImage";

    private final ChillX app;
    private final Channel channel;
    private static final String tag = ChannelSaveRequest.class.getSimpleName();

    public ChannelSaveRequest(ChillX app, Channel channel)
    {
        super(app);
        this.app = app;
        this.channel = channel;
    }

    public final JSONObject saveChannel()
            throws IOException
    {
        url = ApiRequest.serviceUrl + app.getApiVersionString() + "/saveChannel";

        Object obj = send();
        try
        {
            return (JSONObject) obj;
        }
        catch (ClassCastException e)
        {
            logFailure(obj, e);
            throw e;
        }
    }

    @Override
    public final void writeParams() throws IOException
    {
        // Concatenating with an empty string gives the text form of channel.id.
        addField(channelIdKey, channel.id + "");
        addField(channelNameKey, channel.title);
        addField(descriptionKey, channel.description);
        addField(userIdKey, String.valueOf(UserPrefs.getInstance(app).getUserId()));

        // Category ids are joined with commas, so tags with ids 3 and 7 give "3,7". A channel with
        // no tags sends an empty categories field.
        List<Integer> catIdsList = new ArrayList<Integer>();
        for (Category c : channel.tags)
            catIdsList.add(c.id);

        addField(categoriesKey, TextUtils.join(",", catIdsList));
        addField(locationKey, channel.location);
        addField(channelPrivacyKey, String.valueOf(channel.visibility.code));
        addField(channelLanguageKey, String.valueOf(channel.language));

        // Without a cover, no image part is written and the form holds only the text fields.
        if (channel.cover != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            channel.cover.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imgBytes = baos.toByteArray();

            MimeType type = MimeType.PNG;

            // The part is written by hand: a boundary line, then headers naming the part
            // channelImage with filename channelImage plus the PNG extension, then a blank line
            // before the bytes.
            writer.append("--").append(boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"").append(channelImageKey).append("\"; filename=\"").append(channelImageKey).append(type.extension).append("\"").append("\r\n");
            writer.append("Content-Type: ").append(type.mimeType).append("\r\n");
            writer.append("Content-Transfer-Encoding: binary").append("\r\n");
            writer.append("\r\n");
            // writer is flushed before the raw bytes go to outputStream, so the header text lands
            // in the body ahead of the image.
            writer.flush();

            outputStream.write(imgBytes);
            outputStream.flush();

            // The trailing CRLF ends the image part, so whatever boundary follows starts on its
            // own line.
            writer.append("\r\n");
            writer.flush();
        }
    }
}
