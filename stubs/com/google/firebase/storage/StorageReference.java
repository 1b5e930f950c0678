// Stand-in for com.google.firebase.storage.StorageReference (Cloud Storage stand-in, see FirebaseStorage): a path
// inside the bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.StandInSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return new StorageReference(storage, sb.toString());
    }

    private File file() {
        return new File(storage.root(), path);
    }

    /** Copies the local file (file: or content: Uri) into the bucket folder at this path. */
    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        File target = file();
        try {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Cannot upload to the root of the bucket");
            }
            target.getParentFile().mkdirs();
            InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : StandInSupport.currentApplication().getContentResolver().openInputStream(uri);
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(new FirebaseException("An unknown error occurred, please check the HTTP result code and inner exception for server response.", e)));
        }
    }

    /** The https link of the stored object (served by StorageUrlHandler); fails when nothing is stored at this path. */
    @NonNull
    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) {
            return Tasks.forException(new FirebaseException("Object does not exist at location."));
        }
        // The link has no alt=media or token query, unlike Cloud Storage's download links, and
        // always names the bucket "default".
        return Tasks.forResult(Uri.parse("https://" + StorageUrlHandler.HOST + "/v0/b/default/o/" + Uri.encode(path)));
    }
}
