/*
 * Keeps undo and redo stacks for one editing layer, where each entry holds either a single Ponto
 * or the path of a bitmap cached as PNG in a folder for that layer. Every push is stamped with the
 * current index and empties the redo stack. Entries that share an index form one step, which undo
 * and redo move together. File-backed steps also swap the current maskName and maskPath with the
 * entry's. The oldest step is dropped once index reaches maxSize.
 */
package app.billing;

import android.net.Uri;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.media.BitmapUtils;
import app.media.VideoFileUtils;

import com.talranix.eltara.core.beans.Ponto;

import java.io.File;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryManager {

    public static class HistoryEntry {
        public Ponto point;
        public String maskName;
        /**
         * -1 marks no step; both constructors overwrite it with the index of the step the entry
         * belongs to.
         */
        public int index = -1;
        public String path;

        public boolean visible;
        public boolean fromFile = false;

        public HistoryEntry (int index, Ponto point, boolean visible) {
            this.index = index;
            this.point = point;
            this.visible = visible;
        }

        public HistoryEntry (String maskName, int index, String path, boolean visible) {
            this.path = path;
            this.visible = visible;
            this.index = index;
            this.fromFile = true;
            this.maskName = maskName;
        }

        public Bitmap loadBitmap () {
            if (this.path != null) {
                // The decoded file is copied into a mutable ARGB_8888 bitmap; with no path there
                // is nothing to load and null is returned.
                return BitmapFactory.decodeFile(this.path).copy(Bitmap.Config.ARGB_8888, true);
            }
            return null;
        }
    }

    public Stack<HistoryEntry> undoStack = new Stack<>();
    public Stack<HistoryEntry> redoStack = new Stack<>();
    public int index = 0;
    public int maxSize = 30;
    public Context context;
    public String maskPath = null;
    public String maskName = null;
    public String folderName = "History";

    public HistoryManager (Context context, String layerName) {
        this.context = context;
        // Each layer gets its own folder name, so layer "Top" gives "HistoryTop" and managers for
        // different layers keep separate files.
        folderName = folderName.concat(layerName);
        reset();
    }

    public void pushNamedImages(String layerName, String maskName, Bitmap layer, Bitmap mask, boolean visible) {
        try {

            String history = null;
            if (layer != null) {
                // The layer file name is keyed by index, so after an undo the next push at the
                // same index overwrites the earlier file.
                Uri file = BitmapUtils.saveToCache(
                        context,
                        layer,
                        "history" + index,
                        folderName,
                        Bitmap.CompressFormat.PNG,
                        100);
                history = file.getPath();
            }

            if (mask != null) {
                // The mask file name does not change with index, so each save replaces the
                // previous mask image for that maskName.
                Uri fileMask = BitmapUtils.saveToCache(
                        context,
                        mask,
                        "historyMaskAtual" + maskName,
                        folderName,
                        Bitmap.CompressFormat.PNG,
                        100);
                this.maskPath = fileMask.getPath();
            } else {
                this.maskPath = null;
            }
            this.maskName = maskName;

            undoStack.push(new HistoryEntry(layerName, index, history, visible));
            // Pushing after an undo discards the undone steps, so redo is emptied.
            redoStack.clear();

            this.trimHistory();
            index++;
        } catch (Exception e) {
            // Any failure while saving is printed and the rest of the push is skipped, so index
            // does not advance.
            e.printStackTrace();
        }

    }

    public void pushImages (Bitmap layer, Bitmap mask, boolean visible) {
        try {

            String history = null;
            if (layer != null) {
                Uri file = BitmapUtils.saveToCache(
                        context,
                        layer,
                        "history" + index + ".png",
                        folderName,
                        Bitmap.CompressFormat.PNG,
                        100);
                history = file.getPath();
            }

            if (mask != null) {
                Uri fileMask = BitmapUtils.saveToCache(
                        context,
                        mask,
                        "historyMaskAtual",
                        folderName,
                        Bitmap.CompressFormat.PNG,
                        100);
                this.maskPath = fileMask.getPath();
            } else {
                this.maskPath = null;
            }

            undoStack.push(new HistoryEntry(null, index, history, visible));
            redoStack.clear();
            this.trimHistory();
            index++;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pushPoint (Ponto point, boolean visible) {

        if (point != null) {
            undoStack.push(new HistoryEntry(index, point, visible));
            redoStack.clear();
            this.trimHistory();
            index++;
        }

    }

    public void pushPoints (List<Ponto> pontos, boolean visible) {

        if (pontos != null && pontos.size() > 0) {
            for (Ponto p : pontos) {

                // All points of a batch share one index and index rises only once, so undo and
                // redo treat the batch as a single step.
                undoStack.push(new HistoryEntry(index, p, visible));

            }
            redoStack.clear();
            this.trimHistory();
            index++;
        }

    }

    // Drops the oldest group of entries once the history limit is reached
    public final void trimHistory () {
        // For example, at index 30 with maxSize 30 the oldest step goes and maxSize becomes 31.
        // Index then becomes 31 after the push, so every later push trims again while index stays
        // at or above maxSize.
        if (index >= this.maxSize) {
            this.maxSize++;
            HistoryEntry remove;
            do {
                // Stack is a Vector, so remove(0) takes the bottom, oldest entry. The loop goes on
                // while the new bottom has the same index, so the whole oldest step is removed.
                remove = undoStack.remove(0);
                if (undoStack.get(0).index != remove.index) {
                    remove = null;
                }
            } while (remove != null);
        }
    }

    public void reset () {
        this.index = 0;
        redoStack.clear();
        undoStack.clear();
        this.maxSize = 30;

        // Deletes this layer's cached images and recreates the empty folder for later saves.
        File toDeleteDir = new File(context.getCacheDir(), this.folderName);
        VideoFileUtils.clearDirectory(toDeleteDir);
        toDeleteDir.mkdirs();
    }

    public List<HistoryEntry> undo() {
        List<HistoryEntry> toRet = new CopyOnWriteArrayList<>();
        if (!undoStack.isEmpty()) {
            HistoryEntry undo;
            HistoryEntry byPassRemoveSame;
            do {
                // Pops until the next entry has a different index. For example, three points
                // pushed at index 5 come back newest first, and pushing them onto redo reverses
                // them, so redo brings back the original order.
                undo = undoStack.pop();
                byPassRemoveSame = null;
                toRet.add(undo);
                // Index returns to the undone step's index, so the next push reuses it.
                this.index = undo.index;

                if (undo.fromFile) {
                    // For a file-backed entry, redo receives the maskName and maskPath held now,
                    // stamped with this index, and the undone entry's values become the current
                    // ones.
                    HistoryEntry redo = new HistoryEntry(this.maskName, index, maskPath, true);
                    maskPath = undo.path;
                    this.maskName = undo.maskName;
                    redoStack.push(redo);
                } else {
                    redoStack.push(undo);
                }

                if (!undoStack.isEmpty()) {
                    byPassRemoveSame = undoStack.peek();
                }

            } while (byPassRemoveSame != null && byPassRemoveSame.index == undo.index);
        }

        return toRet;
    }

    public List<HistoryEntry> redo() {
        List<HistoryEntry> toRet = new CopyOnWriteArrayList<>();
        if (!redoStack.isEmpty()) {
            HistoryEntry byPassRemoveSame;
            HistoryEntry redo;
            do {
                redo = redoStack.pop();
                byPassRemoveSame = null;
                toRet.add(redo);
                // After a redo, the next push goes one past the redone step's index.
                this.index = redo.index + 1;

                if (redo.fromFile) {
                    HistoryEntry undo = new HistoryEntry(this.maskName, redo.index, maskPath, true);
                    maskPath = redo.path;
                    this.maskName = redo.maskName;
                    undoStack.push(undo);
                } else {
                    undoStack.push(redo);
                }

                if (!redoStack.isEmpty()) {
                    byPassRemoveSame = redoStack.peek();
                }

            } while (byPassRemoveSame != null && byPassRemoveSame.index == redo.index);
        }
        return toRet;
    }

    public boolean canUndo () {
        return  !undoStack.isEmpty();
    }

    public boolean canRedo () {
        return  !redoStack.isEmpty();
    }

}
