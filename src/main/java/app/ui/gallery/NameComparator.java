/*
 * Orders AudioDTO objects by name, A to Z when order is ASCENDING and reversed for any other
 * direction. A pair where either side is not an AudioDTO compares as equal.
 */
package app.ui.gallery;

import com.google.firebase.firestore.Query;
import br.com.eltara.adapters.AudioInternalAdapter;
import br.com.eltara.models.AudioDTO;

import java.util.Comparator;

public class NameComparator implements Comparator<Object> {

    public final Query.Direction order;

    public NameComparator(AudioInternalAdapter audioInternalAdapter, Query.Direction order) {
        this.order = order;
    }

    @Override
    public int compare(Object o, Object t1) {
        if (!(o instanceof AudioDTO) || !(t1 instanceof AudioDTO))
            return 0;
        String a = ((AudioDTO) o).getName();
        String b = ((AudioDTO) t1).getName();
        // String.compareTo is case-sensitive, so ascending puts "Zeta" before "alpha". Both names
        // must be non-null.
        return order == Query.Direction.ASCENDING? a.compareTo(b) : b.compareTo(a);
    }
}
