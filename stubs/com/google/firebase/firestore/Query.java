// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore stand-in, see FirebaseFirestore): the filters,
// orders and limit run over the documents stored in memory. As in Firestore, a document lacking a filtered or
// ordered field is left out, range filters match values of the same type only, a query with a range filter and
// no order is ordered by that field, and ties are broken by document id.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Only equality, array-contains, in and two lower-bound range filters exist here, while
 * Firestore's Query also has whereLessThan, whereNotEqualTo, whereArrayContainsAny, cursors such
 * as startAt, and limitToLast.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private enum Op { EQUAL, ARRAY_CONTAINS, IN, GREATER_THAN, GREATER_THAN_OR_EQUAL }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            Object v = Values.getPath(data, field);
            if (v == Values.Missing.INSTANCE) {
                return false;
            }
            switch (op) {
                case EQUAL:
                    return Values.same(v, value);
                case ARRAY_CONTAINS:
                    if (v instanceof List) {
                        for (Object item : (List<?>) v) {
                            if (Values.same(item, value)) return true;
                        }
                    }
                    return false;
                case IN:
                    for (Object item : (List<?>) value) {
                        if (Values.same(v, item)) return true;
                    }
                    return false;
                case GREATER_THAN:
                    return sameType(v, value) && Values.compare(v, value) > 0;
                default:
                    return sameType(v, value) && Values.compare(v, value) >= 0;
            }
        }

        private static boolean sameType(Object a, Object b) {
            return a != null && b != null && Values.typeRank(a) == Values.typeRank(b);
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<Filter>(), new ArrayList<Order>(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query with(Filter filter) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(filter);
        return new Query(firestore, collectionPath, f, orders, limit);
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, @Nullable Object value) {
        return with(new Filter(field, Op.EQUAL, Values.encode(value)));
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        return with(new Filter(field, Op.ARRAY_CONTAINS, Values.encode(value)));
    }

    @NonNull
    public Query whereIn(@NonNull String field, @NonNull List<? extends Object> values) {
        return with(new Filter(field, Op.IN, Values.encode(values)));
    }

    @NonNull
    public Query whereGreaterThan(@NonNull String field, @NonNull Object value) {
        // A null bound is kept and matches nothing, since sameType needs two non-null values,
        // while Firestore rejects null in range filters.
        return with(new Filter(field, Op.GREATER_THAN, Values.encode(value)));
    }

    @NonNull
    public Query whereGreaterThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return with(new Filter(field, Op.GREATER_THAN_OR_EQUAL, Values.encode(value)));
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, o, limit);
    }

    @NonNull
    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, docs.get(i), -1, i));
        }
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        final QueryWatch watch = new QueryWatch(listener);
        firestore.watches.add(watch);
        watch.refresh();
        return new ListenerRegistration() {
            @Override
            public void remove() {
                watch.active = false;
                firestore.watches.remove(watch);
            }
        };
    }

    private List<Order> effectiveOrders() {
        List<Order> o = new ArrayList<>(orders);
        if (o.isEmpty()) {
            for (Filter f : filters) {
                if (f.op == Op.GREATER_THAN || f.op == Op.GREATER_THAN_OR_EQUAL) {
                    o.add(new Order(f.field, Direction.ASCENDING));
                    break;
                }
            }
        }
        return o;
    }

    private Comparator<QueryDocumentSnapshot> comparator() {
        final List<Order> o = effectiveOrders();
        return new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                Direction last = Direction.ASCENDING;
                for (Order order : o) {
                    int c = Values.compare(Values.getPath(a.data, order.field), Values.getPath(b.data, order.field));
                    if (c != 0) {
                        return order.direction == Direction.ASCENDING ? c : -c;
                    }
                    last = order.direction;
                }
                int c = a.getId().compareTo(b.getId());
                return last == Direction.ASCENDING ? c : -c;
            }
        };
    }

    /** The query's result now: filtered, ordered and limited. */
    List<QueryDocumentSnapshot> run() {
        List<Order> o = effectiveOrders();
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        CollectionReference coll = new CollectionReference(firestore, collectionPath);
        for (Map.Entry<String, Map<String, Object>> e : firestore.readCollection(collectionPath).entrySet()) {
            Map<String, Object> data = e.getValue();
            boolean ok = true;
            for (Filter f : filters) {
                ok &= f.matches(data);
            }
            for (Order order : o) {
                ok &= Values.getPath(data, order.field) != Values.Missing.INSTANCE;
            }
            if (ok) {
                out.add(new QueryDocumentSnapshot(coll.document(e.getKey()), data));
            }
        }
        Collections.sort(out, comparator());
        if (limit > 0 && out.size() > limit) {
            out = new ArrayList<>(out.subList(0, (int) limit));
        }
        return out;
    }

    private final class QueryWatch implements FirebaseFirestore.Watch {
        final EventListener<QuerySnapshot> listener;
        volatile boolean active = true;
        private List<QueryDocumentSnapshot> last;

        QueryWatch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        @Override
        public synchronized void refresh() {
            List<QueryDocumentSnapshot> now = run();
            List<DocumentChange> changes = new ArrayList<>();
            if (last == null) {
                for (int i = 0; i < now.size(); i++) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, now.get(i), -1, i));
                }
            } else {
                changes = diff(last, now);
                if (changes.isEmpty()) {
                    return;
                }
            }
            last = now;
            final QuerySnapshot snapshot = new QuerySnapshot(new ArrayList<>(now), changes);
            StandInSupport.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }

        /** Removals, then modifications, then additions, each applied to a list kept in query order. */
        private List<DocumentChange> diff(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
            Comparator<QueryDocumentSnapshot> cmp = comparator();
            List<QueryDocumentSnapshot> cur = new ArrayList<>(before);
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot old : before) {
                if (find(after, old.getId()) == null) {
                    int idx = indexOf(cur, old.getId());
                    cur.remove(idx);
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old, idx, -1));
                }
            }
            for (QueryDocumentSnapshot doc : after) {
                QueryDocumentSnapshot old = find(before, doc.getId());
                if (old != null && !old.data.equals(doc.data)) {
                    int idx = indexOf(cur, doc.getId());
                    cur.remove(idx);
                    int at = insertAt(cur, doc, cmp);
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc, idx, at));
                }
            }
            for (QueryDocumentSnapshot doc : after) {
                if (find(before, doc.getId()) == null) {
                    int at = insertAt(cur, doc, cmp);
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc, -1, at));
                }
            }
            return changes;
        }

        private int insertAt(List<QueryDocumentSnapshot> list, QueryDocumentSnapshot doc, Comparator<QueryDocumentSnapshot> cmp) {
            int i = 0;
            while (i < list.size() && cmp.compare(list.get(i), doc) < 0) {
                i++;
            }
            list.add(i, doc);
            return i;
        }

        private QueryDocumentSnapshot find(List<QueryDocumentSnapshot> list, String id) {
            int i = indexOf(list, id);
            return i < 0 ? null : list.get(i);
        }

        private int indexOf(List<QueryDocumentSnapshot> list, String id) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(id)) return i;
            }
            return -1;
        }
    }
}
