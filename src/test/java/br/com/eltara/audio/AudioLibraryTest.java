package br.com.eltara.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import br.com.eltara.AudioActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.GroupDTO;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audio library lists the active audio groups of Firestore `group`; the sort spinner reorders them. */
@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest {

    private static void group(CollectionReference groups, String code, int type, boolean active, long creation) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("code", code);
        doc.put("name", code);
        doc.put("type", type);
        doc.put("active", active);
        doc.put("creation", new Date(creation));
        doc.put("popularityOrder", 0);
        doc.put("plan", 0);
        groups.document(code).set(doc);
    }

    @Test
    public void listsActiveAudioGroupsAndSortsThemByName() {
        CollectionReference groups = FirebaseFirestore.getInstance().collection("group");
        group(groups, "zebra", 3, true, 2000L);
        group(groups, "alpha", 3, true, 1000L);
        group(groups, "off", 3, false, 3000L);
        group(groups, "stickers", 1, true, 4000L);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).putExtra("PROJETO", 1L);
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.groupAdapter.getItemCount());

        ((Spinner) activity.findViewById(R.id.sp_sort_items)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alpha", ((GroupDTO) activity.groupAdapter.getSnapshot(0)).getCode());
        assertEquals("zebra", ((GroupDTO) activity.groupAdapter.getSnapshot(1)).getCode());
    }
}
