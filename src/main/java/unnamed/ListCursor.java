package unnamed;

import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.markers.KMutableListIterator;

/**
 * In mode 1 the cursor is the index of the next element. In any other mode it sits one lower, on
 * the element before the next one.
 */
public final class ListCursor implements ListIterator, KMutableListIterator {
    public int cursor;
    public final byte mode;
    public final List list;

    /**
     * i is the first index next() will return in both layouts. For example, i = 0 stores -1 in
     * mode 0.
     */
    public ListCursor(List list, int i, byte b) {
        this.mode = b;
        switch (b) {
            case 1:
                this.list = list;
                this.cursor = i;
                return;
            default:
                this.list = list;
                this.cursor = i - 1;
                return;
        }
    }

    @Override
    public final void add(Object obj) {
        int i = this.cursor;
        List list = this.list;
        byte b = this.mode;
        switch (b) {
            case 0:
                // Mode 0 inserts right after the cursor and moves onto the new element, so next()
                // then returns the element after it.
                int i2 = i + 1;
                this.cursor = i2;
                list.add(i2, obj);
                return;
            default:
                list.add(i, obj);
                this.cursor++;
                return;
        }
    }

    @Override
    public final boolean hasNext() {
        int i = this.cursor;
        List list = this.list;
        byte b = this.mode;
        switch (b) {
            case 0:
                i++;
                if (i >= list.size()) {
                    return false;
                }
                return true;
            default:
                int i2 = i + 0;
                if (i2 >= list.size()) {
                    return false;
                }
                return true;
        }
    }

    @Override
    public final boolean hasPrevious() {
        byte b = this.mode;
        switch (b) {
            case 0:
                // In mode 0, a cursor of -1 means before the first element.
                if (this.cursor < 0) {
                    return false;
                }
                return true;
            default:
                if (this.cursor <= 0) {
                    return false;
                }
                return true;
        }
    }

    @Override
    public final Object next() {
        int i = this.cursor;
        List list = this.list;
        byte b = this.mode;
        switch (b) {
            case 0:
                this.cursor = i + 1;
                // Neither mode checks bounds here. Past the end, list.get throws
                // IndexOutOfBoundsException, not NoSuchElementException.
                return list.get(i + 1);
            default:
                this.cursor = i + 1;
                return list.get(i);
        }
    }

    @Override
    public final int nextIndex() {
        byte b = this.mode;
        switch (b) {
            case 0:
                return this.cursor + 1;
            default:
                return this.cursor;
        }
    }

    @Override
    public final Object previous() {
        int i = this.cursor;
        List list = this.list;
        byte b = this.mode;
        switch (b) {
            case 0:
                this.cursor = i - 1;
                return list.get(i);
            default:
                this.cursor = i - 1;
                return list.get(i - 1);
        }
    }

    @Override
    public final int previousIndex() {
        byte b = this.mode;
        switch (b) {
            case 0:
                return this.cursor;
            default:
                return this.cursor - 1;
        }
    }

    @Override
    public final void remove() {
        int i = this.cursor;
        List list = this.list;
        byte b = this.mode;
        switch (b) {
            case 0:
                // No last-returned index is kept. Remove acts on the cursor position whichever
                // direction the last move went.
                list.remove(this.cursor);
                this.cursor--;
                return;
            default:
                this.cursor = i - 1;
                list.remove(i - 1);
                return;
        }
    }

    @Override
    public final void set(Object obj) {
        int i = this.cursor;
        List list = this.list;
        byte b = this.mode;
        switch (b) {
            case 0:
                list.set(this.cursor, obj);
                return;
            default:
                list.set(i - 1, obj);
                return;
        }
    }
}
