/*
 * When onDone runs, reads the device's music from MediaStore into the activity's device-audio
 * adapter, and can then switch the activity to the device tab. Each music row with a MIME type and
 * a path becomes an AudioDTO marked internal and local; a missing duration is read from the file,
 * and rows without a usable duration are dropped. The adapter's lists are then replaced as a
 * whole.
 */
package br.com.eltara;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import app.ui2.AppUtils;

import br.com.eltara.adapters.AudioInternalAdapter;
import br.com.eltara.models.AudioDTO;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalAudioLoader implements AppUtils.Callback
{
    public final AudioActivity activity;
    /**
     * When true, onDone ends by calling showInternalAudios, which is how that method shows the
     * list after asking for permission.
     */
    public final boolean showInternal;

    public LocalAudioLoader(AudioActivity audioActivity, boolean showInternal)
    {
        activity = audioActivity;
        this.showInternal = showInternal;
    }

    @Override
    public void onDone()
    {
        Context context = activity;
        ContentResolver contentResolver = context.getContentResolver();
        CopyOnWriteArrayList<AudioDTO> tempList = new CopyOnWriteArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only rows flagged as music are read, in title order, and the adapter receives them in
        // that order.
        Cursor cursor = contentResolver.query(uri, null, "is_music!= 0", null, "title ASC");
        if(cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                    if(mimeType != null && !mimeType.isEmpty())
                    {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        String duration = cursor.getString(cursor.getColumnIndex("duration"));
                        String artist = cursor.getString(cursor.getColumnIndex("artist"));
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        if(path != null)
                        {
                            File file = new File(path);
                            // A duration that is missing, empty or the text null is read from the
                            // file itself.
                            if(duration == null || duration.isEmpty() || duration.toLowerCase().trim().equals("null"))
                            {
                                // duration missing in the media store: read it from the file itself
                                int parsedDuration;
                                try
                                {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    FileInputStream stream = new FileInputStream(file.getPath());
                                    retriever.setDataSource(stream.getFD());
                                    stream.close();
                                    parsedDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                    retriever.release();
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        // If the retriever fails, MediaPlayer is tried; if that
                                        // fails too, continue skips the row and the loop goes on
                                        // through moveToNext.
                                        MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
                                        parsedDuration = mp.getDuration();
                                        mp.release();
                                    }
                                    catch(Exception e2)
                                    {
                                        continue;
                                    }
                                }
                                duration = String.valueOf(parsedDuration);
                            }
                            if(!duration.isEmpty() && !duration.toLowerCase().trim().equals("null"))
                            {
                                try
                                {
                                    AudioDTO dto = new AudioDTO();
                                    // The MediaStore _id becomes the code; playAudio parses it
                                    // back into the content URI when it copies the file.
                                    dto.setCode(id);
                                    dto.setInternal(true);
                                    dto.setLinkMain(file.getPath());
                                    dto.setLinkPreview(file.getPath());
                                    dto.setName(file.getName());
                                    dto.setDuration(Integer.parseInt(duration));
                                    dto.setAuthor(artist);
                                    dto.setCreation(new Date(file.lastModified()));
                                    dto.setLocal(true);
                                    tempList.add(dto);
                                }
                                catch(Exception e)
                                {
                                    // skip entries whose duration cannot be parsed
                                }
                            }
                        }
                    }
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        }

        AudioInternalAdapter adapter = activity.internalAdapter;
        // The full list is replaced and any filter dropped, so a search active before no longer
        // applies to the list shown.
        adapter.items.clear();
        adapter.items.addAll(tempList);
        adapter.filteredItems = null;
        adapter.notifyDataSetChanged();

        if(showInternal)
        {
            activity.showInternalAudios();
        }
    }
}
