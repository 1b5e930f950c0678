/*
 * Orders AudioDTO objects by creation date, oldest first when order is ASCENDING and newest first
 * for any other direction. A pair where either side is not an AudioDTO compares as equal.
 */
package app.ui.gallery;

import com.google.firebase.firestore.Query;
import br.com.eltara.adapters.AudioInternalAdapter;
import br.com.eltara.models.AudioDTO;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<Object> {

    public final Query.Direction order;

    public DateComparator(AudioInternalAdapter audioInternalAdapter, Query.Direction order) {
        this.order = order;
    }

    @Override
    public int compare(Object o, Object t1) {
        if (!(o instanceof AudioDTO) || !(t1 instanceof AudioDTO))
            return 0;
        Date a = ((AudioDTO) o).getCreation();
        Date b = ((AudioDTO) t1).getCreation();
        // Descending swaps the operands: with dates 1 Jan and 5 Jan, b.compareTo(a) is positive,
        // so 5 Jan sorts first. Both creation dates must be non-null.
        return order == Query.Direction.ASCENDING? a.compareTo(b) : b.compareTo(a);
    }
}
